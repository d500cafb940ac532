/*
 * Version screen showing the app version name with a V prefix, the server version when one is
 * known, and links that open the user protocol or privacy policy dialog. The companion open helper
 * starts it from any Context with a plain Intent.
 */
package com.branevia.futureclassroom.mvpmodule.mine

import android.content.Context
import android.content.Intent

import com.branevia.futureclassroom.BuildConfig
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.login.protocol.ProtocolDialogFragment
import com.branevia.futureclassroom.utils.AppUtil

import kotlinx.android.synthetic.main.activity_version.*

class VersionActivity : BaseActivity<MinePresenter>() {

    companion object {

        fun open(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_version
    }

    override fun createPresent(): MinePresenter {
        TODO("Not yet implemented")
    }

    override fun init() {
        // Only the neutral brand build replaces the logo; other brands keep the image set in the
        // layout.
        if (BuildConfig.BRANDS == "neutral") {
            ivLogo.setImageResource(R.drawable.ic_logo)
        }
        iv_exit.setOnClickListener { finish() }

        tv_title.setText(R.string.mine_text_version_explanation)

        val appVersionName = AppUtil.getAppVersionName(this)
        tv_app_version.text = "V" + appVersionName
        //显示当前服务器版本号
        if (VersionControl.getServerVersion() == null) {
            // With no known server version, the label is cleared instead of showing a prefix with
            // no number.
            tv_server_version.text = null
        } else {
            tv_server_version.text = "当前服务器版本：V" + VersionControl.getServerVersion()
        }

        user_protocol.setOnClickListener {
            // Both links reuse one dialog fragment and differ only in the string passed as the
            // second argument.
            ProtocolDialogFragment.show(supportFragmentManager,"userProtocol")
        }

        privacy_policy.setOnClickListener {
            ProtocolDialogFragment.show(supportFragmentManager,"privacyPolicy")
        }
    }
}
