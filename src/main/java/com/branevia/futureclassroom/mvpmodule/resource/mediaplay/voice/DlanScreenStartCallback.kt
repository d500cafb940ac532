/*
 * Start-cast callback: success seeks the renderer to the player's current time; failure sends 165
 * through the handler's mHandler for the error toast, without registering transport or posting
 * events.
 */
package com.branevia.futureclassroom.mvpmodule.resource.mediaplay.voice

import com.branevia.android_upnp_clinglibrary.screen.control.callback.ControlCallback
import com.branevia.android_upnp_clinglibrary.screen.entity.IResponse

/**
 * 开启投屏的回调：成功时同步播放进度，失败时发送出错消息
 */
class DlanScreenStartCallback internal constructor(private val handler:DlanScreenHandler,private val player:VoicePlayer) : ControlCallback<Any>{
    override fun success(response: IResponse<Any>?) {
        if(player!=null){
            handler.seekDlanScreen(player.getCurrentTimeInt())//同步播放进度
        }
    }

    override fun fail(response: IResponse<Any>?) {
        handler.mHandler.sendEmptyMessage(165)
    }

}
