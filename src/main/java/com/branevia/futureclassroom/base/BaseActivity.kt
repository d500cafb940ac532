/*
 * Base activity for MVP screens. onCreate registers the activity with AppManager, loads the stored
 * night-mode flag into SettingActivity.NIGHT_MODE, makes the status bar transparent with icon
 * colour from that flag, inflates the subclass layout and then calls init. The presenter is
 * created lazily on the first getPresenter call. onDestroy detaches it, writes NIGHT_MODE back to
 * AppDataCache and disposes Rx subscriptions collected through addDisposable. It also owns one
 * reusable loading dialog and answers throw_control_request events with a confirmation dialog.
 */
package com.branevia.futureclassroom.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.core.content.ContextCompat
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.event.WSDeviceCommonEvent
import com.branevia.futureclassroom.global.Config
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.console.ConsoleModel
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.start.StartUpActivity
import com.branevia.futureclassroom.utils.AppDataCache
import com.branevia.futureclassroom.utils.AppManager
import com.branevia.futureclassroom.widget.DialogSettingLogout
import com.branevia.futureclassroom.widget.LoadingDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   : Base 包含Present层的Activity的父类（所有的有MVP模式的表现层都应继承此类）
 */
abstract class BaseActivity<P : IBasePresenter> : AppCompatActivity() {

    /**
     * 加载对话框
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * presenter 层
     */
    var mPresenter: P? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Activities reached without going through StartUpActivity start StartUpActivity and
        // finish themselves.
        if (!GlobalData.isEnterAppFromStartUpActivity()) {
            startActivity(Intent(this, StartUpActivity::class.java))
            finish()
        }

        AppManager.getAppManager().addActivity(this)

        // Night mode must be read first, because initStatusTransparent chooses the status-bar icon
        // colour from NIGHT_MODE.
        initNightModeValue()
        initStatusTransparent()

        // Subclasses can reach their views only after setContentView, so init, where they bind
        // views, comes last.
        setContentView(getLayoutId())
        init()
    }

    /**
     * 沉浸式状态栏
     */
    open fun initStatusTransparent() {
        setStatusTransparent(SettingActivity.NIGHT_MODE != 0)
    }

    private fun initNightModeValue() {
        // Any stored value other than 0 is normalised to 1, so NIGHT_MODE is 0 or 1 after this
        // line.
        var i = AppDataCache.getInstance()!!.getInt("night_mode")
        SettingActivity.NIGHT_MODE = if (i == 0) 0 else 1
    }

    /**
     * 沉浸式状态
     * @param isDark true：黑色字体   false：白色字体
     */
    fun setStatusTransparent(isDark: Boolean) {
        //沉浸式代码
        if (Build.VERSION.SDK_INT >= 21) {
            // The light status-bar flag makes the system icons dark.
            if (isDark) {
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
            // Drawing system bar backgrounds is needed for statusBarColor to apply; the colour is
            // transparent, so content laid out under the bar by LAYOUT_FULLSCREEN shows through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            // Below API 21 there is no statusBarColor, so a translucent status bar is used
            // instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window.navigationBarColor = ContextCompat.getColor(this, R.color.colorTransparent)
    }

    /**
     * 同 getPresenter()，供以属性形式读取
     */
    @get:JvmName("presenterProperty")
    val presenter: P
        get() = getPresenter()

    /**
     * 获取 P层，为空时创建
     */
    fun getPresenter(): P {
        // The first call builds the presenter via createPresent; later calls reuse it.
        if (mPresenter == null) {
            mPresenter = createPresent()
        }
        return mPresenter!!
    }

    /**
     * 返回Layout ID
     *
     * @return int
     */
    protected abstract fun getLayoutId(): Int

    abstract fun init()

    /**
     * 创建 P层代码
     *
     * @return P
     */
    protected abstract fun createPresent(): P

    /**
     * 显示加载框
     * @param context Context
     * @param showContent String
     */
    fun showLoadingDialog(context: Context, showContent: String) {

        // Throws ClassCastException if context is not an Activity; nothing is shown while the
        // activity is finishing.
        if (!(context as Activity).isFinishing) {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog(context)
            }
            // The dialog is reused, so a second call while it is visible keeps the first message
            // rather than replacing it.
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog!!.setMessage(showContent)
                mLoadingDialog!!.show()
            }
        }
    }

    /**
     * 关闭选择加载框
     */
    fun closeLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
            mLoadingDialog = null
        }
    }

    override fun getDelegate(): AppCompatDelegate {
        // Supplies the skin library's delegate so that views inflated for this activity take part
        // in skin switching.
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    override fun onDestroy() {
        closeLoadingDialog()
        super.onDestroy()

        AppManager.getAppManager().removeActivity(this)

        if (mPresenter != null) {
            mPresenter!!.detachView()
        }

        // Persists NIGHT_MODE so the next activity's initNightModeValue reads the current setting.
        cacheNightModeValue()

        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.dispose()
            mCompositeDisposable = null
        }
    }

    private fun cacheNightModeValue() {
        var instance = AppDataCache.getInstance()!!
        instance.putInt("night_mode", SettingActivity.NIGHT_MODE)
    }

    /**
     * 设备端提示总控框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceCommonEvent) {
        // Events whose code is not WS_SUCCESS_CODE are ignored.
        if (event.code != Config.RequestCode.WS_SUCCESS_CODE)
            return

        when (event.actionCode) {
            "throw_control_request" -> {
                DialogSettingLogout.Builder(this)
                    .setText(getString(R.string.console_text_is_allow_screen))
                    .setCancelStr(getString(R.string.resource_cancel))
                    .setConfirmStr(getString(R.string.console_text_become_manager_confirm))
                    .setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                        override fun onClick() {
                            // Confirming calls isAllowScreen(true) on a new ConsoleModel;
                            // cancelling does nothing here.
                            ConsoleModel().isAllowScreen(true)
                        }
                    }).build().show()
            }

        }
    }

    /**
     * 关闭软键盘
     */
    fun closeSoftInput() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            currentFocus!!.clearFocus()
        }

    }

    private var mCompositeDisposable: CompositeDisposable? = null

    protected open fun addDisposable(disposable: Disposable?) {
        // The composite is created on first use and disposed and nulled in onDestroy.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }

        mCompositeDisposable!!.add(disposable!!)
    }
}
