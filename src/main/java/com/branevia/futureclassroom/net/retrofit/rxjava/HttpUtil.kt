/*
 * Builds Retrofit service proxies against a base URL taken from the cached server address. Each
 * accessor calls init first, so the address is read again on every call. Each accessor also gets a
 * new Retrofit instance from Client.
 */
package com.branevia.futureclassroom.net.retrofit.rxjava

import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.net.retrofit.Client
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import com.branevia.futureclassroom.net.retrofit.service.DownloadApi
import com.branevia.futureclassroom.net.retrofit.service.IpBroadcastApi
import com.branevia.futureclassroom.net.retrofit.service.ResourceApi
import com.branevia.futureclassroom.net.retrofit.service.UserAccountDetailApi
import com.branevia.futureclassroom.net.retrofit.service.UserApi
import com.branevia.futureclassroom.net.retrofit.service.VideoApi

import retrofit2.Retrofit

object HttpUtil{



    private var normalRetrofit: Retrofit? = null

    private var url = ""


    fun init(){
        val connectServerIp= SPCache.getInstance().getString("connectServerIp")

        url = "http://" + connectServerIp!!.split(":")[0]
    }


    fun user(): UserApi {
        init()
        return Client.newRetrofit(url).create(UserApi::class.java)
    }
    fun resource(): ResourceApi {
        init()
        return Client.newRetrofit(url).create(ResourceApi::class.java)
    }

    fun video(): VideoApi {
        init()
        return Client.newRetrofit(url).create(VideoApi::class.java)
    }

    /**
     * ipBroadcast and userAccountDetail use Client's newRetrofitHaveBody instead of newRetrofit.
     */
    fun ipBroadcast(): IpBroadcastApi {
        init()
        return Client.newRetrofitHaveBody(url).create(IpBroadcastApi::class.java)
    }

    fun download(listener: DownloadListener): DownloadApi {
        init()
        // Replaces any Retrofit stored by an earlier download call.
        normalRetrofit = Client.newRetrofitForDownload(url)
        return normalRetrofit!!.create(DownloadApi::class.java)
    }

    fun userAccountDetail():UserAccountDetailApi{
        init()
        return Client.newRetrofitHaveBody(url).create(UserAccountDetailApi::class.java)
    }

}
