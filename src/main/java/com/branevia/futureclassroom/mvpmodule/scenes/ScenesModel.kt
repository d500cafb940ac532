/*
 * Turns a scene command into a socket request through ConsoleSocketTool, choosing the payload
 * shape from the code.
 */
package com.branevia.futureclassroom.mvpmodule.scenes

import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool

import org.json.JSONObject

class ScenesModel : ScenesContract.IScenesModel {

    /**
     * 发送场景数据给服务器
     * @param id String 当前场景的id
     * @param code String 当前请求的接口编码，这里是切换场景的编码
     */
    override fun sendScenes(id: String, code: String) {
        //判断当前发送的请求是不是切换上下课模式的请求
        if (code == "execute_class_begin" || code == "execute_class_over") {
            //如果是切换上下课请求，这样传递编码到socket方法中，发送切换场景数据请求
            ConsoleSocketTool.requestBody(id, code)
        } else {
            // Class-begin and class-over codes send the bare id, while any other code wraps it.
            // For example, id "7" with execute_scene is sent as {"id":"7"}.
            val data = JSONObject()
            //设置要切换到的场景id
            data.put("id", id)
            //发送socket请求给后台，让后台来切换场景
            ConsoleSocketTool.requestBody(data, code)
        }
    }
}
