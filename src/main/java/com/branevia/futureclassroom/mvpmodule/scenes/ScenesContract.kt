package com.branevia.futureclassroom.mvpmodule.scenes

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean

/**
 * 场景模块的契约层
 *
 */

abstract class ScenesContract{

    //MVP模式中的M层契约接口创建
    interface IScenesModel{
        //发送场景变化的socket数据给服务器
        fun sendScenes(id: String, code: String)

    }

    //MVP模式中的V层契约接口创建
    interface IScenesView: IBaseView{
        //初始化更多场景界面的所有场景数据，除了上课和下课模式
        fun initScenes(data: MutableList<ConsoleScenesBean>)

        //接收到后台的场景切换成功回调的处理
        fun acceptScenes(id: String)
    }
}
