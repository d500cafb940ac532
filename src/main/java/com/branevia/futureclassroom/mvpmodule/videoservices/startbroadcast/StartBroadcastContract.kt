package com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast

import com.branevia.futureclassroom.base.IBaseView

/**
 * Groups the model and view interfaces of the broadcast screen.
 */
abstract class StartBroadcastContract {
    /**
     * Work behind the presenter: preparing, fetching the push URL and closing a broadcast by id.
     */
    interface IStartBroadcastModel {
        fun liveBroadcastReady(name: String)
        fun getLiveBroadcastUrl(isListenerDel: Boolean)
        fun closeLiveBroadcast(id: Int)
    }

    /**
     * Callbacks the presenter drives. StartBroadcastActivity implements them, and some may arrive
     * off the UI thread.
     */
    interface IStartBroadcastView : IBaseView {
        /**
         * 直播准备好的视图
         * @param name String
         */
        fun readyLiveBroadcastView(name: String)
        /**
         * 直播准备_准备时间视图
         * @param time Int
         */
        fun readyTimeView(time: Int)

        /**
         * 连接成功
         */
        fun connectSuccess()

        /**
         * 开始直播
         * @param url String 推流地址
         */
        fun startLiveBroadcasting(url: String)

        /**
         * 直播时间
         * @param strTime String 直播时间
         */
        fun liveBroadcastTime(strTime: String)

        /**
         * 关闭直播界面
         */
        fun closeLiveBroadcasting()

        /**
         * 关闭直播提示框
         */
        fun closeLiveBroadcastDialog()

    }
}
