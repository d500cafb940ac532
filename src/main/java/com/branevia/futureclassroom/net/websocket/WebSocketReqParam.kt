/*
 * Builds org.json request bodies for RF, projector and fresh-air device commands sent over the
 * websocket, and fills console scene icons from two bundled asset files. The vararg builders map
 * argument positions to fixed keys, so callers must pass id, func, func_arg and keep_arg in that
 * order. The icon loader reads a key array and a key-to-glyph object, then joins them through each
 * bean's icon index.
 */
package com.branevia.futureclassroom.net.websocket

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.logI
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject

object WebSocketReqParam {


    //------------------Rf接口--------------------------------------------------------------------------

    /**
     * rf获取设备状态
     */
    val rfDeviceStateParam: JSONObject
        @Throws(JSONException::class)
        get() {
            // A new object is built on each read of the property, so a caller may add fields
            // without affecting later requests.
            val json = JSONObject()
            json.put("table", "lovo")
            return json
        }

    fun getWifiDeviceParam(str: String): JSONObject {
        val json = JSONObject()
        json.put("cmd", str)
        return json
    }


    //---------------------投影控制接口---------------------------------------------------------------

    /**
     * 投影控制接口封装1
     * 设备  ID  ：id
     * 功能  名  称：func
     * 功能 调用 参数：func_arg
     */
    fun getProjectorDeviceParam(vararg arr: String): JSONObject {
        val json = JSONObject()

        // Positions past index 3 match no branch and are ignored, and passing fewer than three
        // arguments just omits the missing keys.
        for (i in arr.indices) {
            when (i) {
                // The id must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                0 -> json.put("id", Integer.parseInt(arr[i]))
                1 -> json.put("func", arr[i])
                2 -> if (!StringUtil.isEmpty(arr[i])) {
                    // A non-empty argument is sent as a number: ("3", "power", "1") gives
                    // {"id":3,"func":"power","func_arg":1}. An empty one is sent as an empty
                    // string.
                    json.put("func_arg", Integer.parseInt(arr[i]))
                } else {
                    json.put("func_arg", "")
                }
                // keep_arg is written only when at least five arguments are passed, so a
                // four-argument call leaves it out.
                3 -> if (arr.size > 4) {
                    json.put("keep_arg", arr[i])
                }
            }
        }
        return json
    }

    //--------------------新风控制接口-----------------------------------------------------------------

    /**
     * 新风控制接口封装1
     * 设备  ID  ：id
     * 功能  名  称：func
     * 功能 调用 参数：func_arg
     */
    @Throws(JSONException::class)
    fun getAirDeviceParam(vararg arr: String): JSONObject {
        val json = JSONObject()

        for (i in arr.indices) {
            when (i) {
                0 -> json.put("id", Integer.parseInt(arr[i]))
                1 -> json.put("func", arr[i])
                // Unlike the projector builder, func_arg stays a string and is omitted entirely
                // when empty.
                2 -> if (!StringUtil.isEmpty(arr[i])) {
                    json.put("func_arg", arr[i])
                }
                3 -> if (arr.size > 4) {
                    json.put("keep_arg", arr[i])
                }
            }
        }
        return json
    }

    /**
     * 新风控制接口封装2
     * 设备  ID  ：id
     * 功能  名  称：func
     * 功能 调用 参数：func_arg
     */
    fun getAirDeviceParam(
        id: Int, func: String, funcArg: String,
        keepArg: String
    ): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("func", func)
        json.put("func_arg", funcArg)
        // func_arg is always sent here, even when empty, while keep_arg is added only if
        // non-empty.
        if (!StringUtil.isEmpty(keepArg)) {
            json.put("keep_arg", keepArg)
        }
        return json
    }

    //--------------------初始化添加字体-----------------------------------------------------------------

    @Throws(IOException::class, JSONException::class)
    fun getFontAwesomeIcon(list: MutableList<ConsoleScenesBean>) {
        val assetManager = FutureCrApplication.app.assets
        // Lines are appended with no separator, so the whole file must read as one JSON array once
        // joined.
        val keyInput = InputStreamReader(assetManager.open("FontAwesomeKey.txt"), "UTF-8")
        val keyReader = BufferedReader(keyInput)
        var keyLine: String?
        val keysText = StringBuilder()
        try {
            while (true) {
                keyLine = keyReader.readLine()
                if (keyLine != null) {
                    keysText.append(keyLine)
                }
                if (keyLine == null) {
                    break
                }
                logI("键", "---$keysText")
            }
        } catch (e: IOException) {
            // A read failure is only printed, and parsing below then proceeds with whatever text
            // was gathered.
            e.printStackTrace()
        } finally {
            keyInput.close()
        }
        val valueInput = InputStreamReader(assetManager.open("FontAwesomeKeyValue.txt"), "UTF-8")
        val valueReader = BufferedReader(valueInput)
        var valueLine: String?
        val valuesText = StringBuilder()
        try {
            while (true) {
                valueLine = valueReader.readLine()
                if (valueLine != null) {
                    valuesText.append(valueLine)
                }
                if (valueLine == null) {
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            valueReader.close()
        }
        // Values are parsed as an object by org.json and keys as an array by fastjson, so
        // malformed text in either file throws here.
        val jsonObjectVal = JSONObject(valuesText.toString())
        val jsonArrayKey: JSONArray = JSON.parseArray(keysText.toString())
        for (bean in list) {
            // bean.icon indexes the key array and that key looks up the glyph. For example, icon 2
            // with keys ["a","b","c"] gives values["c"]. A key missing from the values yields an
            // empty string, and an out-of-range index throws.
            bean.strIcon = jsonObjectVal.optString(jsonArrayKey[bean.icon].toString())
        }
    }
}
