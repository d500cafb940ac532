/*
 * Shows a screen telling the user why their login ended, using an image chosen by the error code
 * in the intent. Confirming sends the user back to login and closes this screen.
 * openLoginCheckActivity closes the web-socket login connection first, then starts the screen with
 * the code.
 */
package com.branevia.futureclassroom.mvpmodule.login

import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool

class LoginCheckActivity : BaseActivity<IBasePresenter>() {


    override fun createPresent(): IBasePresenter {
        TODO("Not yet implemented")
    }


    override fun init() {
        initView()
    }

    private fun initView() {

        errorImage(findViewById<ImageView>(R.id.ivLoginCheckImg))
        findViewById<TextView>(R.id.loginCheckSure).setOnClickListener {
            LoginActivity.outLogin(this)
            finish()
        }
    }


    /**
     * 根据错误类型设置图片
     */
    private fun errorImage(imageView: ImageView) {
        // A missing extra falls back to 606, so it shows the same image as 606; any code other
        // than 606 or 607 leaves the layout's own image in place.
        val intExtra = intent.getIntExtra("loginError", 606)
        when (intExtra) {
            606 -> {
                imageView.setImageResource(R.mipmap.quanju_bg_guoqi)
            }
            607 -> {
                imageView.setImageResource(R.mipmap.quanju_bg_renshu)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_check
    }

    companion object {
        fun openLoginCheckActivity(context: Context, error: Int) {
            WSLoginTool.closeConnect()

            val intent = Intent(context, LoginCheckActivity::class.java)
            intent.putExtra("loginError", error)
            // An Application context has no task of its own, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
