/*
 * Implements the main screen's model: asks the server for a resource size and returns it as a
 * Double, and hands a chosen file to the shared upload task queue.
 */
package com.branevia.futureclassroom.mvpmodule.main

import com.branevia.futureclassroom.base.CallBack
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.net.retrofit.upload.RetrofitUpload

class MainModel : MainContract.Model {
    override fun getResourceSize(callBack: CallBack<Double>) {
        Retrofit.getAPI().getResourceSize().compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<Any>() {
                    override fun onSuccess(result: Any) {
                        // The result arrives untyped; its string form is parsed, so a non-numeric
                        // value throws here instead of reaching the callback.
                        callBack.onSuccess(result.toString().toDouble())
                    }
                })
    }

    override fun startUpload(path: String, fileName: String, type: String) {
        RetrofitUpload.get().addFileToTask(path, fileName, type)
    }

}
