/*
 * Runs the launch screen, which first waits for the stored privacy consent. It then either shows a
 * three-page welcome pager on first start, or waits one second and tries a silent login with saved
 * credentials. Silent login runs an HTTP login and then a websocket connect. Its outcome comes
 * back as EventBus events handled on the main thread, which lead to the main screen, a check
 * screen or the login screen. A page callback keeps the pager, its dot indicator and the skip and
 * open buttons in step.
 */
package com.branevia.futureclassroom.mvpmodule.start

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.application.FutureCrApplication
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.ConnectionLoginStatusEvent
import com.branevia.futureclassroom.event.LoginStatusEvent
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.login.LoginCallBack
import com.branevia.futureclassroom.mvpmodule.login.LoginCheckActivity
import com.branevia.futureclassroom.mvpmodule.login.protocol.ProtocolDialogFragment
import com.branevia.futureclassroom.net.retrofit.LoginHelper
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.provider.SafeFileProvider
import com.branevia.futureclassroom.utils.DeviceUtil
import com.branevia.futureclassroom.utils.IntentUtil
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.widget.PrivacyPolicyDialog

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_start_up.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StartUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusTransparent()
        setContentView(R.layout.activity_start_up)
        //中立版本时切换启动 logo
        if ("vendor" == "neutral") {
            ivStartLogo.setImageResource(R.mipmap.start_logo)
        }
        GlobalData.setEnterAppFromStartUpActivity(true) //设置标识位
        // Everything else, including EventBus registration, waits until consent is known, so
        // declining the dialog finishes the activity without initView ever running.
        initPrivacyPolicyDialog()
    }

    /**
     * If consent is already saved, operation parameters are initialised and initView runs at once.
     * Otherwise the dialog is shown: its first two callbacks open the user protocol and privacy
     * policy pages, the third closes the activity, and the trailing one records consent.
     */
    private fun initPrivacyPolicyDialog() {
        //是否需要同意用户协议，如果不需要就初始化运营参数
        if (SPCache.getInstance().getBoolean("isAgreeProtocolDialog")) {
            (FutureCrApplication.getApplication() as FutureCrApplication).initOperation()
            initView()
            return
        }
        val privacyPolicyDialog = PrivacyPolicyDialog(
            this@StartUpActivity, {
                ProtocolDialogFragment.show(
                    supportFragmentManager,
                    "userProtocol"
                )
            }, {
                ProtocolDialogFragment.show(
                    supportFragmentManager,
                    "privacyPolicy"
                )
            }, {
                finish()
            }
        ) {
            // On agreement the file provider is enabled and the flag is persisted before
            // initialisation, so later launches skip the dialog.
            SafeFileProvider.enableAfterConsent()
            SPCache.getInstance().putBoolean("isAgreeProtocolDialog", true)
            //初始化运营参数
            (FutureCrApplication.getApplication() as FutureCrApplication).initOperation()
            initView()
        }
        privacyPolicyDialog.show()
    }

    /**
     * From API 21 the layout extends under a transparent status bar with stable insets; older
     * versions fall back to the translucent status bar flag.
     */
    private fun setStatusTransparent() { //状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun initView() {
        // Registration comes before any login starts, so the login events posted later reach this
        // activity; onDestroy unregisters.
        EventBus.getDefault().register(this@StartUpActivity)
        // Only openLoginActivity sets isFirstStart to true. So true means the welcome pages were
        // already passed once, and this launch goes to login directly.
        if (SPCache.getInstance().getBoolean("isFirstStart")) { //不是第一次登陆
            // The one-second wait sleeps on a worker thread, and every view change goes back to
            // the main thread through runOnUiThread.
            thread {      //启动页展示 1 秒后自动登录
                Thread.sleep(1 * 1000L)
                runOnUiThread {
                    vpStart.visibility = View.GONE
                    clStartUp.setBackgroundColor(
                        ContextCompat.getColor(
                            this@StartUpActivity,
                            R.color.colorStartBodyBg
                        )
                    )
                    // A value that was never stored counts as signed out, so a user who has never
                    // logged in is sent to the login screen.
                    if (SPCache.getInstance().getBooleanDefaultTrue("isSignedOut")) {
                        openLoginActivity()
                    } else {
                        // The saved server IP, account and password must all exist here; a null at
                        // any of the !! operators throws.
                        GlobalData.CURRENT_LOGIN_SERVER_IP = SPCache.getInstance().getString("connectServerIp")
                        Retrofit.setUrlAndInit(GlobalData.CURRENT_LOGIN_SERVER_IP!!)
                        val account = SPCache.getInstance().getString("loginAccount")
                        val password = SPCache.getInstance().getString("loginPassword")
                        LoginHelper.login(account!!, password!!, object : LoginCallBack {
                            override fun onSuccess() {
                                // HTTP login success only opens the websocket; the final result
                                // arrives later as a LoginStatusEvent or a
                                // ConnectionLoginStatusEvent.
                                WSLoginTool.connect()
                            }

                            override fun onFail(msg: String) {
                                openLoginActivity()
                            }
                        })
                    }
                }
            }
        } else {
            //是第一次登陆，展示启动页
            tvJump.visibility = View.VISIBLE
            ivStartLogo.visibility = View.GONE
            tvJump.text = getString(R.string.start_jump)
            //需要展示的引导页
            val dataList = ArrayList<StartBean>().apply {
                // The three pages share one title and description and differ only in image. The
                // page callback below treats index 2 as the last page, so adding or removing a
                // page means changing that check.
                add(
                    StartBean(
                        R.mipmap.bg_qidongye_one_de,
                        R.string.start_title,
                        R.string.start_description
                    )
                )
                add(
                    StartBean(
                        R.mipmap.bg_qidongye_two_de,
                        R.string.start_title,
                        R.string.start_description
                    )
                )
                add(
                    StartBean(
                        R.mipmap.bg_qidongye_there_de,
                        R.string.start_title,
                        R.string.start_description
                    )
                )
            }
            vpStart.adapter = StartVpAdapter(this@StartUpActivity, dataList)
            // The dots are built after the adapter is set, because initIndicator reads the
            // adapter's item count.
            initIndicator()
            vpStart.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(pos: Int) {
                    refreshIndicatorPos(pos)
                    // On the last page the skip text is swapped for the open button; turning back
                    // to an earlier page restores the skip text.
                    if (pos == 2) {
                        tvJump.visibility = View.GONE
                        btnOpen.visibility = View.VISIBLE
                    } else {
                        tvJump.visibility = View.VISIBLE
                        btnOpen.visibility = View.GONE
                    }
                }
            })
            tvJump.setOnClickListener {
                openLoginActivity()
            }
            btnOpen.visibility = View.VISIBLE
            btnOpen.setOnClickListener {
                openLoginActivity()
            }

            // The device id is saved under login_uid only on this first-start path.
            val uid = DeviceUtil.getDeviceId(this@StartUpActivity)
            SPCache.getInstance().putString("login_uid", uid)
        }
    }

    /**
     * Marks the welcome pages as seen and opens the login screen. It also closes any websocket a
     * silent login may have opened, then finishes this activity so Back does not return here.
     */
    fun openLoginActivity() {
        SPCache.getInstance().putBoolean("isFirstStart", true)
        IntentUtil.jump(this@StartUpActivity, LoginActivity::class.java)
        WSLoginTool.closeConnect()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ConnectionLoginStatusEvent) {
        // A dropped websocket during silent login falls back to manual login.
        if (!bean.isConnected) {
            openLoginActivity()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: LoginStatusEvent) {
        // Any status other than these two is ignored, and the screen stays open.
        when (bean.mStatus) {
            "login" -> {
                //验证通过跳转主界面
                LoginActivity.loginSuccessGoMainActivity(this@StartUpActivity)
                finish()
            }
            "error_login" -> {
                LoginCheckActivity.openLoginCheckActivity(
                    this@StartUpActivity,
                    607
                )
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@StartUpActivity)
    }

    //设置引导图到 LinearLayout
    fun initIndicator() {
        // Adds one dot per adapter item, with dip2px(8f) margins on each side. Only the first dot
        // starts selected, to match the pager's first page. With no adapter or no items the layout
        // is left empty.
        val count = vpStart.adapter?.itemCount ?: 0
        layoutIndicator.removeAllViews()
        if (count <= 0) return
        for (i in 0 until count) {
            val imageView = ImageView(this@StartUpActivity)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = ScreenUtil.dip2px(8f)
            layoutParams.rightMargin = layoutParams.leftMargin
            imageView.layoutParams = layoutParams
            imageView.setImageResource(R.drawable.indicator)
            imageView.isSelected = i == 0
            layoutIndicator.addView(imageView)
        }
    }

    /**
     * Selects the dot at curPos and clears all the others; a position beyond the last child leaves
     * no dot selected.
     */
    fun refreshIndicatorPos(curPos: Int) {
        val childCount = layoutIndicator.childCount
        if (childCount == 0) {
            return
        }
        for (i in 0 until childCount) {
            val childAt = layoutIndicator.getChildAt(i)
            childAt.isSelected = i == curPos
        }
    }
}
