/*
 * Sends live-broadcast requests through the Retrofit API and reports each success only by posting
 * a StreamLiveBroadcastEvent on the default EventBus. Status 0 carries a new broadcast's details,
 * status 1 means it was closed, and status 2 means polling found it deleted. The start flow is
 * chained: a successful ready call fetches the broadcast data at once. Failed requests are handled
 * by ErrorToastObserver.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast

import com.google.gson.JsonObject
import com.branevia.futureclassroom.event.StreamLiveBroadcastEvent
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import org.greenrobot.eventbus.EventBus

class StartBroadcastModel : StartBroadcastContract.IStartBroadcastModel {

    override fun liveBroadcastReady(name: String) {
        Retrofit.API.liveBroadcastReady(name)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {
                override fun onSuccess(result: Any) {
                    // Passing false selects the branch that reads the full broadcast record
                    // instead of the deletion check.
                    getLiveBroadcastUrl(false)
                }
            })
    }

    override fun getLiveBroadcastUrl(isListenerDel: Boolean) {
        Retrofit.API.getLiveBroadcastUrl()
            .compose(RxHelper.result())
            .subscribe(object : ErrorToastObserver<JsonObject>() {
                override fun onSuccess(result: JsonObject) {
                    val code = result["code"].asInt
                    // A reply with any other code posts no event.
                    if (code == Config.Tag.HTTP_RESULT_SUCCESS) {
                        if (isListenerDel) {
                            val data = result["data"]
                            // While polling, a data array is taken to mean the broadcast is gone
                            // and posts status 2. A data object posts nothing.
                            if (data.isJsonArray) {
                                EventBus.getDefault().post(
                                    StreamLiveBroadcastEvent(
                                        status = 2
                                    )
                                )
                            }
                        } else {
                            // The asJsonObject, !! and as* calls throw if data is not an object or
                            // a field is missing.
                            val data = result["data"].asJsonObject
                            EventBus.getDefault().post(
                                StreamLiveBroadcastEvent(
                                    id = data["id"]!!.asInt,
                                    name = data["name"]!!.asString,
                                    create_time = data["create_time"]!!.asString,
                                    stream_addr = data["stream_addr"]!!.asString,
                                    status = 0
                                )
                            )
                        }
                    }
                }
            })
    }

    override fun closeLiveBroadcast(id: Int) {
        Retrofit.API.closeLiveBroadcast(id)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Any>() {
                override fun onSuccess(result: Any) {
                    // Status 1 tells the presenter to finish the activity.
                    EventBus.getDefault().post(StreamLiveBroadcastEvent(status = 1))
                }
            })
    }
}
