/*
 * Runs the login screen: it restores the last IP, account and password from SPCache, limits what
 * can be typed, shows history dropdowns, and on sign-in validates the fields, pings the server and
 * hands off to LoginPresenter. A tap on btSignIn runs attempt(), which copies the trimmed inputs
 * into mIp, mAccount and mPwd; the ping callback then reads those fields for
 * Retrofit.setUrlAndInit and presenter.login, so attempt must run first. The presenter answers
 * through toast, showDialog and loginSuccess. Account history entries are handled as
 * account#password strings, and the companion object performs the logout and go-to-main
 * transitions, flipping the "isSignedOut" flag.
 */
package com.branevia.futureclassroom.mvpmodule.login

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ListView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.observereditview.EditViewObservable
import com.branevia.futureclassroom.mvpmodule.login.observereditview.EditViewObserver
import com.branevia.futureclassroom.mvpmodule.login.protocol.ProtocolDialogFragment
import com.branevia.futureclassroom.mvpmodule.main.MainActivity
import com.branevia.futureclassroom.mvpmodule.mine.VersionActivity
import com.branevia.futureclassroom.mvpmodule.mine.utils.MineInputFilterUtils
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
import com.branevia.futureclassroom.net.websocket.console.ConsoleSocketTool
import com.branevia.futureclassroom.net.websocket.login.WSLoginTool
import com.branevia.futureclassroom.utils.AppManager
import com.branevia.futureclassroom.utils.AppUtil
import com.branevia.futureclassroom.utils.EditTextFilterUtil
import com.branevia.futureclassroom.utils.passwordChars
import com.branevia.futureclassroom.utils.NetWorkUtil
import com.branevia.futureclassroom.utils.PingUtils
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.LoginShowItemPopup
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<LoginPresenter>(), LoginContract.LoginView, View.OnClickListener
        , LoginShowItemPopup.OnAdapterClickListener {

    // Records which list the open popup shows, so adapterClick knows whether a picked text is an
    // IP or an account#password entry; it is set only when a popup opens.
    private var mIsShowIp = false

    // Non-null only while a history popup is open, because both the dismiss listener and
    // dismissPopup clear it; changeOnOffImageEvent uses it to decide between opening and closing.
    private var mLoginShowItemPopupWin: LoginShowItemPopup? = null

    // Filled by attempt() and read later in the ping callback; they stay empty until the first
    // sign-in tap.
    var mIp = ""
    var mPwd = ""
    var mAccount = ""

    override fun activity(): Activity = this
    override fun createPresent(): LoginPresenter = LoginPresenter(this)
    override fun getLayoutId(): Int = R.layout.activity_login
    override fun init() {
        presenter // 初始化控制器
        initView()
        initData()
    }

    /**
     * 初始化控件
     */
    @Suppress("DEPRECATION")
    private fun initView() {
        if ("itc" == "neutral") { // 中性渠道使用默认logo
            ivLogo.setImageResource(R.mipmap.login_logo_logo_defalut)
        }
        // The label is "V" plus the app's version name, so a version name of 2.1.0 shows "V2.1.0".
        tv_version.text = "V${AppUtil.getAppVersionName(this@LoginActivity)}"
        tv_version.setOnClickListener {
            VersionActivity.open(this)
        }
        tvUserProtocol.setOnClickListener(this)
        tvPrivacyPolicy.setOnClickListener(this)
        ivShowLoginIP.setOnClickListener(this)
        ivShowLoginAccount.setOnClickListener(this)
        ivDelLoginIP.setOnClickListener(this)
        ivDelAccount.setOnClickListener(this) // 删除账号
        ivDelPwd.setOnClickListener(this)
        btSignIn.setOnClickListener(this)
        // The checkbox state is saved on every toggle, so initData can restore it and attempt()
        // reads cbProtocol directly.
        cbProtocol.setOnCheckedChangeListener { _, isChecked ->
            SPCache.getInstance().putBoolean("isAgreeProtocol", isChecked)
        }
        // Checked shows the password as plain text; unchecked masks it again.
        cbPassWordShow.setOnCheckedChangeListener { _, isChecked ->
            etLoginPwd.transformationMethod =
                if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        }
        etLoginAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any change to the account, including setText from history or the clear icon,
                // wipes the password, so initData and adapterClick must set the password after the
                // account or it would be erased.
                etLoginPwd.setText(null as CharSequence?)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initData() {
        MineInputFilterUtils.setEditTextInhibitInputSpace(etLoginAccount, 30)
        // The password field also gets a 16-character LengthFilter, alongside the character filter
        // built from passwordChars and the space filter.
        val filterPwd = arrayOf(
            EditTextFilterUtil.inputOnlyAllowedChars(passwordChars) { char: Char ->
                char.isLetterOrDigit()
            },
            InputFilter.LengthFilter(16),
            EditTextFilterUtil.inputFilterSpace()
        )
        etLoginPwd.filters = filterPwd

        //回填上次使用的IP和账号
        val listIP = SPCache.getInstance().getList("loginListIp")
        // Index 0 of each stored history list is what gets filled in.
        if (listIP.size > 0) {
            etLoginIP.setText(listIP[0])
        }
        val listAccount = SPCache.getInstance().getList("loginListAccount")
        if (listAccount.size > 0) {
            val account = listAccount[0]
            // "teacher01#abc123" splits into account "teacher01" and password "abc123"; the
            // account goes in first because its watcher clears the password.
            val accountPwd = account.split("#")
            etLoginAccount.setText(accountPwd[0])
            etLoginPwd.setText(accountPwd[1])
        }
        //箭头图标初始旋转180度
        ObjectAnimator.ofFloat(ivShowLoginIP, "rotation", 0.0f, 180.0f).setDuration(0)
            .start()
        ObjectAnimator.ofFloat(ivShowLoginAccount, "rotation", 0.0f, 180.0f).setDuration(0)
            .start()

        // Each edit field is paired with the delete icon at the same array position (IP, account,
        // password); the observer is given its initial state and registered before notifyObserver
        // runs.
        val editOb = EditViewObserver(this)
        editOb.update(false)
        val editList = arrayOf(etLoginIP, etLoginAccount, etLoginPwd)
        val viewList = arrayOf(ivDelLoginIP, ivDelAccount, ivDelPwd)
        editOb.addView(editList, viewList)
        val editObservable = EditViewObservable()
        editObservable.registerObserver(editOb)
        editObservable.notifyObserver()

        /** 是否同意过协议 */
        val isAgree = SPCache.getInstance().getBoolean("isAgreeProtocol")
        cbProtocol.isChecked = isAgree
    }

    override fun onClick(v: View?) {
        v!!.run {
            when (v.id) {
                R.id.tvUserProtocol -> { //用户协议
                    ProtocolDialogFragment.show(supportFragmentManager, "userProtocol")
                }
                R.id.tvPrivacyPolicy -> { //隐私政策
                    ProtocolDialogFragment.show(supportFragmentManager, "privacyPolicy")
                }
                // Both arrows share changeOnOffImageEvent; true selects the IP history, false the
                // account history.
                R.id.ivShowLoginIP -> {
                    changeOnOffImageEvent(ivShowLoginIP, true)
                }
                R.id.ivShowLoginAccount -> {
                    changeOnOffImageEvent(ivShowLoginAccount, false)
                }
                R.id.ivDelLoginIP -> etLoginIP.setText("") //删除IP
                R.id.ivDelAccount -> etLoginAccount.setText("") //删除账号
                R.id.ivDelPwd -> etLoginPwd.setText("") //删除密码
                R.id.btSignIn -> {
                    closeSoftInput()
                    //登录事件
                    if (attempt()) {
                        // The loading dialog stays up during the ping and is closed inside the
                        // callback, which is posted to the UI thread before it touches views.
                        showDialog(true)
                        //判断是否能ping通
                        PingUtils.ping(mIp) { resultCode: Int ->
                            runOnUiThread {
                                showDialog(false)
                                // Any result code other than 100 proceeds, so only 100 blocks the
                                // login.
                                if (resultCode != 100) { // 100: 无网络
                                    // Retrofit is reinitialised with the entered address before
                                    // presenter.login is called.
                                    Retrofit.setUrlAndInit(mIp)
                                    presenter.login(mIp, mAccount, mPwd)
                                } else {
                                    toast(getString(R.string.net_null_network_for_req_1))
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    // In IP mode the picked text is used as is; otherwise the text before the first '#' becomes
    // the account and everything after it the password, so "t01#p#2" gives account "t01" and
    // password "p#2".
    override fun adapterClick(text: String, position: Int) {
        if (mIsShowIp) {
            etLoginIP.setText(text)
        } else {
            etLoginAccount.setText(text.substring(0, text.indexOf("#")))
            if (text.contains("#") && text.split("#").size > 1) {
                etLoginPwd.setText(text.substring(text.indexOf("#") + 1))
            }
        }
    }

    // Toast
    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    // The caller is finished after MainActivity is started, so Back does not return to the login
    // screen.
    override fun loginSuccess() {
        showDialog(false)
        loginSuccessGoMainActivity(this@LoginActivity)
        finish()
    }

    override fun showDialog(isShow: Boolean) {
        if (isShow) {
            showLoadingDialog(this, getString(R.string.login_dialog_loading))
        } else closeLoadingDialog()
    }

    /**
     * 历史弹框
     */
    private fun changeOnOffImageEvent(showIpFiv: View, isShowIp: Boolean) {
        // The list is chosen by isShowIp; an empty list shows a toast and no popup opens.
        val listIp =
            if (isShowIp) SPCache.getInstance().getList("loginListIp")
            else SPCache.getInstance().getList("loginListAccount")
        if (listIp.size == 0) {
            ToastUtil.show(R.string.login_toast_show_no_history)
            return
        }
        // A null popup means none is open, so this tap opens one; otherwise the same arrow tap
        // closes the open popup.
        if (mLoginShowItemPopupWin == null) {
            //开启Popupwindow
            mIsShowIp = isShowIp
            mLoginShowItemPopupWin =
                LoginShowItemPopup(this, ListView(this), llLoginInfo.width)
            mLoginShowItemPopupWin!!.run {
                setData(listIp)
                setOnIAdapterClickListener(this@LoginActivity)
                isFocusable = true
                // On dismiss the field is cleared so the next tap reopens, listIp is written back
                // under the key it was read from, and the arrow rotates 0 to 180 over 250 ms.
                setOnDismissListener {
                    mLoginShowItemPopupWin = null
                    if (isShowIp) {
                        SPCache.getInstance().putList("loginListIp", listIp)
                    } else {
                        SPCache.getInstance().putList("loginListAccount", listIp)
                    }
                    ObjectAnimator.ofFloat(showIpFiv, "rotation", 0.0f, 180.0f)
                        .setDuration(250).start()
                }
                // Anchored under the IP row or the account row, 5 px below it.
                showAsDropDown(
                    if (isShowIp) llLoginIp else llLoginAccount, 0, 5
                )
            }
            // Opening turns the arrow from 180 to 360 degrees over 250 ms.
            ObjectAnimator.ofFloat(showIpFiv, "rotation", 180.0f, 360.0f).setDuration(250)
                .start()
        } else {
            dismissPopup()
        }
    }

    /**
     * 关闭Pop
     */
    private fun dismissPopup() {
        // The field is cleared here as well as in the dismiss listener.
        if (mLoginShowItemPopupWin != null) {
            mLoginShowItemPopupWin?.dismiss()
            mLoginShowItemPopupWin = null
        }
    }

    /**
     * 校验登录输入，不合法时提示并返回false
     */
    private fun attempt(): Boolean {
        // The trimmed values are stored even when validation fails. Only the first failing check
        // sets cancel and shows a toast, because the first when stops at the first match and every
        // later check is guarded by !cancel.
        mIp = etLoginIP.text.toString().trim()
        mAccount = etLoginAccount.text.toString().trim()
        mPwd = etLoginPwd.text.toString().trim()
        var cancel = false
        when {
            !NetWorkUtil.isNetworkAvailable(this) -> { //网络不可用
                toast(getString(R.string.net_null_network_for_req))
                cancel = true
            }
            StringUtil.isEmpty(mIp) -> { //没有填写IP
                toast(getString(R.string.login_input_Ip))
                cancel = true
            }
            StringUtil.isEmpty(mAccount) -> { //没有填写账号
                toast(getString(R.string.login_input_account))
                cancel = true
            }
            StringUtil.isEmpty(mPwd) -> { //没有填写密码
                toast(getString(R.string.login_input_password))
                cancel = true
            }
        }
        if (!cancel) {//IP地址不合法
            if (mIp.contains(":")) {
                if (!NetWorkUtil.ipAndPortCheck(mIp)) {
                    toast(getString(R.string.login_input_ok_ip))
                    cancel = true
                }
            } else {
                if (!NetWorkUtil.ipCheck(mIp)) {
                    toast(getString(R.string.login_input_ok_ip))
                    cancel = true
                }
            }
        }
        when {
            // Accounts shorter than 4 characters are rejected, so "abc" fails and "abcd" passes
            // this check.
            !cancel && mAccount.length < 4 -> { //账号不合法
                toast(getString(R.string.login_input_account_error))
                cancel = true
            }
            !cancel && !cbProtocol.isChecked -> { //未同意过协议 同意了通过
                toast(getString(R.string.login_no_agree_protocol))
                cancel = true
            }
        }
        return !cancel
    }

    companion object {

        /**
         * 注销并返回登陆界面
         * @param activity Activity
         */
        fun outLogin(activity: Activity) {
            // Clears the global login and broadcast state and closes the three socket connections
            // before leaving the screen.
            GlobalData.logout()//退出登录
            GlobalData.BroadcastInfo.exit()
            ConsoleSocketTool.closeConnect()
            WSLoginTool.closeConnect()
            IpWebSocketTool.closeConnect()
            // finishActivity ends the activity this one started with request code 101, if one is
            // running.
            activity.finishActivity(101)
            // Blocks the calling thread for 300 ms before the flag is set and the activities are
            // closed.
            Thread.sleep(300)
            SPCache.getInstance().putBoolean("isSignedOut", true)
            // Every activity tracked by AppManager is finished, then a fresh LoginActivity is
            // started from the same context.
            AppManager.getAppManager().finishAllActivity()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

        /**
         * 登陆成功进入主界面
         * @param activity Activity
         */
        fun loginSuccessGoMainActivity(activity: Activity) {
            // Clears the signed-out flag before MainActivity starts; this method does not finish
            // the caller, which loginSuccess does.
            SPCache.getInstance().putBoolean("isSignedOut", false)
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }
}
