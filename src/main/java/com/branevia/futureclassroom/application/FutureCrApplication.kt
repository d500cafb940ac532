/*
 * Application class that stores itself in a companion field for global Context access and starts
 * the app's services through initOperation. onCreate only records the instance, so getApplication
 * and getContext work from onCreate on. The heavier setup in initOperation runs only when
 * something calls it, which keeps the database, network receiver, crash reporting and skinning off
 * until then. onTerminate removes the network receiver registered there.
 */
package com.branevia.futureclassroom.application

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.mvpmodule.greendao.DaoManager
import com.branevia.futureclassroom.mvpmodule.greendao.utils.DownloadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.ResourceLiveData
import com.branevia.futureclassroom.provider.SafeFileProvider
import com.branevia.futureclassroom.utils.AppUtil
import com.tencent.bugly.crashreport.CrashReport
import kotlin.concurrent.thread
import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.app.SkinCardViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class FutureCrApplication : Application() {

    companion object {
        lateinit var app: Application

        fun getApplication(): Application {
            return app
        }

        fun getContext(): Context {
            return app
        }

        /**
         * APP 运行期的连接状态（GlobalAppBean）
         */
        val globalAppBean: GlobalAppBean = GlobalAppBean
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before anything calls getApplication or getContext, because reading the
        // lateinit app field earlier throws.
        app = this

    }

    fun initOperation() {

        SafeFileProvider.enableAfterConsent()

        DaoManager.getInstance().init()

        AppUtil.registerReceiverNetwork(this)

        ResourceLiveData.init()

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

        SkinCompatManager.withoutActivity(this)
            .addInflater(SkinAppCompatViewInflater())
            .addInflater(SkinMaterialViewInflater())
            .addInflater(SkinCardViewInflater())
            .addInflater(SkinConstraintViewInflater())
            .loadSkin();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


        // Runs off the main thread so the DownloadDaoUtil database call does not block setup; it
        // depends on DaoManager being initialised above.
        thread {
            DownloadDaoUtil.getInstance().updateAllForFailed()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        AppUtil.unregisterReceiverNetwork(this)
    }

}
