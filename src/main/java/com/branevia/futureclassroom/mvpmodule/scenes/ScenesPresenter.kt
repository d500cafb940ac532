/*
 * Sits between ScenesActivity and ScenesModel. Outgoing scene commands pass straight to the model,
 * while two EventBus handlers running on the main thread turn server messages into acceptScenes
 * calls. scenesSelectId tracks the current scene and starts at class_begins. The view writes it
 * after each confirmation, and the handlers read it to decide what to forward.
 */
package com.branevia.futureclassroom.mvpmodule.scenes

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.WSDeviceStateEvent
import com.branevia.futureclassroom.event.WSPushScenesChangeEvent
import com.branevia.futureclassroom.global.Config

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class ScenesPresenter(var mView: ScenesContract.IScenesView) : BasePresenter<ScenesContract.IScenesView, ScenesContract.IScenesModel>(mView,true) {


    //记录当前选中的场景
    var scenesSelectId: String? = "class_begins"

    init {
        //创建M层实例
        mModel = ScenesModel()
    }

    /**
     * 发送场景数据
     * @param id String   当前场景id
     * @param code String 当前请求的编码，这里是切换场景的编码
     */
    fun sendScenes(id: String, code: String) {
        mModel?.sendScenes(id, code)
    }

    /**
     * 接收到后台消息的处理，这里是“上下课”模式
     * @param event WSDeviceStateEvent 接收到的Eventbu的事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onEventMainThread(event: WSDeviceStateEvent) {
        //判断这里api返回的是不是成功的返回，0是成功的返回
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            //判断传递过来的消息是不是获取设备状态的返回
            if (event.actionCode == "edudevice_get_state") {
                //判断当前操作的模式是不是在上下课模式中
                if (scenesSelectId == "class_begins" || scenesSelectId == "class_over") {
                    // Device-state replies are forwarded only while a class mode is selected, so a
                    // selected custom scene is not overwritten by class_mode_status. The
                    // JSONObject constructor and getString throw JSONException for malformed data
                    // or a missing key.
                    val dataJson = JSONObject(event.data)
                    //直接取回当前是那种上下课模式
                    mView.acceptScenes(dataJson.getString("class_mode_status"))
                }
            }
        }
    }

    /**
     * 接收到后台消息的处理
     * @param event WSPushScenesChangeEvent 接收到的Eventbu的事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onEventMainThread(event: WSPushScenesChangeEvent) {
        //判断这里api返回的是不是成功的返回，0是成功的返回
        if (event.code == Config.RequestCode.WS_SUCCESS_CODE) {
            val dataJson = JSONObject(event.data)
            //判断返回的数据中有没有场景id
            if (dataJson.has("id")) {
                // An id of 0, scene_1 or scene_2 only resets scenesSelectId to class_begins,
                // without calling the view, which lets the device-state handler above forward
                // again. Any other id, numeric or string, is turned into text and passed to
                // acceptScenes.
                if (dataJson.get("id") == 0 || dataJson.get("id") ==  "scene_1"|| dataJson.get("id") ==  "scene_2") {
                    //如果返回的id是0或者是默认的上下课场景，把当前选中场景设置为默认的上课模式
                    scenesSelectId = "class_begins"
                } else {
                    //获取当前的场景id
                    val id = dataJson.get("id").toString()
                    //通知V层选中该场景
                    mView.acceptScenes(id)
                }
            }
        }

    }
}
