/*
 * Declares the main module's contracts: a model that starts uploads and reports resource size by
 * callback, and a view adding hint dialogs.
 */
package com.branevia.futureclassroom.mvpmodule.main

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.base.IBaseView

abstract class MainContract {
    interface Model {
        fun startUpload(path: String, fileName: String, type: String)
        fun getResourceSize(callBack: CallBack<Double>)
    }
    interface MainView : IBaseView {
        fun dialogHint(str: String)
    }

}
