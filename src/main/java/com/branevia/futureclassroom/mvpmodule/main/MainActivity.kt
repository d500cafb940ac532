/*
 * Hosts the main screen: a four-page ViewPager2 with swiping turned off, driven by a bottom
 * navigation bar, inside a drawer kept closed, plus a resource select-and-delete bar that other
 * code can show and hide. init stores a device id, registers with EventBus, builds the pages and
 * may force a password change based on a cached flag. Scanned-code strings arrive over EventBus.
 * They are either checked with the server through their uuid and mac parameters or passed to
 * ScreenRecordingHandler as a cast target, with a shared loading dialog shown until a hide_dialog
 * event. Activity results feed screen-capture permission and resource size lookup. onDestroy
 * releases the dialogs, handler, bus registration and recording resources.
 */
package com.branevia.futureclassroom.mvpmodule.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.CacheDiskUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.adapter.MainFragmentPagerAdapter
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.event.SkinChangeEvent
import com.branevia.futureclassroom.global.GlobalAppBean
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse
import com.branevia.futureclassroom.mvpmodule.console.ConsoleFragment
import com.branevia.futureclassroom.mvpmodule.console.server3_5.ConsoleFragment3_5
import com.branevia.futureclassroom.mvpmodule.eventbean.BaseMessageEvent
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.mine.MineFragment
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.resource.ResourceFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.VideoServicesFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.image_projection.ScreenRecordingHandler
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.ClsRoomHintDialog
import com.branevia.futureclassroom.widget.CommonProgressDialog
import com.branevia.futureclassroom.widget.DialogNewInterface
import com.branevia.futureclassroom.widget.MainBottomNavigation
import com.branevia.futureclassroom.widget.UpdatePasswordDialog
import com.yzq.zxinglibrary.bean.IdentifyCodeEvent
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<MainPresenter>(),
    MainBottomNavigation.NavigationSelectedListener,
    MainContract.MainView {


    /**
     * Kept as a field because onBackPressed asks it whether select mode is open; it is assigned
     * only in initData, so back presses rely on init having run.
     */
    private lateinit var resourceFragment: ResourceFragment


    override fun init() {
        saveUUID()
        EventBus.getDefault().register(this)
        initView()
        initData()
        ScreenRecordingHandler.getInstance().init(this)
        // A cached update_password of 0 forces the password dialog; its callback opens
        // LoginActivity and finishes this screen.
        val updatePassword = SPCache.getInstance().getInt("update_password")
        // Role label for the dialog: two or more role names count as 管理员; a single 普通用户 or 教师 maps
        // to 普通用户 and any other single name to 管理员; an empty list gives null, which the dialog
        // call below turns into 普通用户.
        val role = when {
            GlobalData.UserInfo.USER_ROLENAME.size >= 2 -> {
                "管理员"
            }
            GlobalData.UserInfo.USER_ROLENAME.size == 1 -> {
                when (GlobalData.UserInfo.USER_ROLENAME[0]) {
                    "普通用户", "教师" -> {
                        "普通用户"
                    }
                    else -> {
                        "管理员"
                    }
                }
            }
            else -> {
                null
            }
        }
        if(updatePassword == 0) {
            UpdatePasswordDialog(this, role ?: "普通用户") {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }.show()
        }
    }

    override fun createPresent(): MainPresenter {
        return MainPresenter(this)
    }

    private fun initView() {
        mainBottomNav.setNavigationSelectedListener(this)
        drawerMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun initData() {
        // Page order fixes the positions used elsewhere: 0 console (3.5 variant when supported), 1
        // video services, 2 resources, 3 mine; position 0 is the page the status-bar check and the
        // scan-success jump refer to.
        val fragments = ArrayList<Fragment>()
        if (VersionControl.isSupportVersion_3_5()) {
            fragments.add(ConsoleFragment3_5())
        } else {
            fragments.add(ConsoleFragment())
        }
        fragments.add(VideoServicesFragment())

        resourceFragment = ResourceFragment()
        fragments.add(resourceFragment)

        fragments.add(MineFragment())
        // A limit equal to the page count (4) keeps every page alive off screen, and with user
        // input off only the bottom bar changes pages.
        vp2MainContent.offscreenPageLimit = fragments.size
        vp2MainContent.isUserInputEnabled = false
        vp2MainContent.adapter = MainFragmentPagerAdapter(this, fragments)
        vp2MainContent.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Dark status bar only on the console page with NIGHT_MODE 0; for example, page 2
                // gives false whatever the mode.
                val isDark = position == 0 && SettingActivity.NIGHT_MODE == 0
                setStatusTransparent(isDark)
            }
        })
        presenter
        mainBottomNav.setSelect(0)
    }


    override fun onResume() {
        super.onResume()
        // Posted on every resume, so bus subscribers get the current NIGHT_MODE each time this
        // screen comes back to the front.
        EventBus.getDefault().post(SkinChangeEvent(SettingActivity.NIGHT_MODE))
    }

    override fun onNavigationSelect(position: Int) {
        // Switches without animation; the bar's index must match the page order built in initData.
        vp2MainContent.setCurrentItem(position, false)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checked before the request code, so with no network both the capture and the resource
        // results are dropped after the toast.
        if (!GlobalAppBean.isNetConnect) {
            ToastUtil.show(R.string.net_null_network_for_req)
            return
        }
        when (requestCode) {
            // 110 is the screen-capture permission result: a cancel carrying opt CapActivity
            // returns without touching the recording, any other cancel disconnects it, and any
            // other result code hands the grant data to pushRecording.
            110 -> {
                //录屏权限获取
                if (resultCode == Activity.RESULT_CANCELED && data != null && data.getStringExtra(
                        "opt"
                    ) != null && data.getStringExtra("opt").equals(
                        "CapActivity",
                        ignoreCase = false
                    )
                ) {
                    return
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    ScreenRecordingHandler.getInstance().disConnect()
                } else {
                    ScreenRecordingHandler.getInstance()
                        .pushRecording(requestCode, resultCode, data)
                }
            }
            // 101 brings back a picked item; its Uri is sized on a new thread, and a null intent
            // or Uri does nothing.
            101 -> {
                thread {
                    data?.data?.let {
                        presenter.getResourceSize(it)
                    }
                }
            }
            else -> {

            }
        }

    }

    override fun onBackPressed() {
        // Back first leaves resource select mode; only otherwise does it offer logout.
        if (resourceFragment.isSelectMode) {
            resourceFragment.closeResourceSelectAndDelete()
        } else {
            // Any earlier quit dialog is cancelled and replaced, so repeated back presses leave
            // one dialog, not a stack.
            quitDialog?.let {
                it.cancel()
                quitDialog = null
            }
            quitDialog = DialogNewInterface.Builder(this)
                .setText(getString(R.string.mine_text_is_logout))
                .setCancelStr(getString(R.string.resource_cancel))
                .setConfirmStr(
                    getString(R.string.mine_text_out),
                    ContextCompat.getColor(this, R.color.colorSettingConfirm)
                )
                .setOnOkClickListener(object : DialogNewInterface.OnOkClickListener {
                    override fun onClick() {
                        // Confirming logs out through LoginActivity and clears the reference;
                        // cancelling leaves it set until the next back press or onDestroy.
                        LoginActivity.outLogin(this@MainActivity)
                        quitDialog = null
                    }
                })
                .build()
            quitDialog?.show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun activity(): Activity {
        return this
    }

    fun getMainTabHeight(): Int {
        return mainBottomNav.height
    }

    /**
     * The empty click listener makes the bar clickable, so taps on it are consumed instead of
     * reaching views beneath; the caller gets the all-select box and the delete view to wire up.
     */
    fun showResourceSelectAndDelete(): Array<View> {
        rlResourceSelectAndDelete.setOnClickListener { }
        rlResourceSelectAndDelete.visibility = View.VISIBLE
        drawerMain.requestLayout()
        return arrayOf(cbAllSelect, tvResourceDelete)
    }

    fun closeResourceSelectAndDelete() {
        rlResourceSelectAndDelete.setOnClickListener(null)
        rlResourceSelectAndDelete.visibility = View.GONE

        // The box is unchecked while its listener is still attached, so that listener sees this
        // change before the listeners are removed.
        cbAllSelect.isChecked = false
        tvResourceDelete.isEnabled = false

        cbAllSelect.setOnCheckedChangeListener(null)
        tvResourceDelete.setOnClickListener(null)
    }

    override fun dialogHint(str: String) {
        // runOnUiThread lets the presenter call this from any thread, such as work started from
        // the worker thread in onActivityResult.
        runOnUiThread { ClsRoomHintDialog(this).setDescriptionText(str).setHDenominator(4).setIconGone().show() }
    }

    override fun toast(hint: String) {
        runOnUiThread {ToastUtil.show(hint)}
    }

    override fun onDestroy() {
        // The quit dialog is cancelled before super.onDestroy; the handler, loading dialog and
        // recording resources are released after the bus registration ends.
        quitDialog?.let {
            it.cancel()
            quitDialog = null
        }
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        releaseHandler()
        releaseLoadingDialog()
        ScreenRecordingHandler.getInstance().releaseAllResource()
    }

    /**
     * Any String posted on the bus is treated as a scanned code. A URI carrying both uuid and mac
     * is checked with identifyCode, and IdentifyCodeEvent then reports result 1 (with uuid and
     * mac) on success or 0 on request error. Result 2 means the text is neither such a URI nor an
     * address accepted by ipCheck.
     */
    @Subscribe
    fun onEventMainThread(result: String) {
        val params = getUrlParameters(result)
        val uuid = params.first
        val mac = params.second
        if (uuid != null && mac != null) {
            Retrofit.getAPI().identifyCode(uuid, mac)
                .compose(RxHelper.resultToData())
                .subscribe(object : ErrorToastObserver<List<String>>() {
                    override fun onSuccess(result: List<String>) {
                        EventBus.getDefault().post(IdentifyCodeEvent().apply {
                            this.uuid = uuid
                            this.mac = mac
                            this.result = 1
                        })

                        // After 2000 ms on the main looper, both the bottom bar and the pager go
                        // back to page 0; the views are looked up by id when the delay ends.
                        Handler(Looper.getMainLooper()).postDelayed({
                            //跳到首页
                            findViewById<MainBottomNavigation>(R.id.mainBottomNav).setSelect(0)
                            findViewById<ViewPager2>(R.id.vp2MainContent).setCurrentItem(
                                0,
                                false
                            )
                        }, 2000)


                    }

                    override fun onError(errorMsg: String) {
                        super.onError(errorMsg)
                        EventBus.getDefault().post(IdentifyCodeEvent().apply {
                            this.result = 0
                        })
                    }
                })
        } else {
            // A desktop's screen-cast code is its IP, with no uuid/mac: the cast handler takes it.
            if (ScreenRecordingHandler.ipCheck(result)) {
                // The loading dialog stays up until hideLoadingDialog runs, for example on a
                // BaseMessageEvent whose str is hide_dialog.
                showLoadingDialog()
                ScreenRecordingHandler.getInstance().scanCodeCallback(result)
                return
            }
            ToastUtil.show("识别失败")
            EventBus.getDefault().post(IdentifyCodeEvent().apply {
                this.result = 2
            })

        }
    }

    /**
     * Opaque URIs are rejected first because Android's getQueryParameter throws on them; a URI
     * whose query is uuid=A&mac=B gives (A, B), while text with no query gives (null, null).
     */
    private fun getUrlParameters(url: String): Pair<String?, String?> {
        val uri = Uri.parse(url)
        if (!uri.isHierarchical) return Pair(null, null)
        val uuid = uri.getQueryParameter("uuid")
        val mac = uri.getQueryParameter("mac")
        return Pair(uuid, mac)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBroadcastTaskPauseAndResume(event: BroadcastWSResponse.RemoteTaskArray) {
        if ("pause" == event.playStatus) {
        } else if ("play" == event.playStatus) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveHideLoadingEvent(event: BaseMessageEvent) {
        // Only the str hide_dialog closes the loading dialog; other strings are ignored.
        if ("hide_dialog" == event.str) hideLoadingDialog()
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive; message
     * 1001 hides the loading dialog, and once the reference is cleared every message is ignored.
     */
    private class MyHandler(activity: MainActivity) : Handler() {
        private val mActivity: WeakReference<MainActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            if (mActivity.get() == null) return
            if (msg.what == 1001) {
                mActivity.get()!!.hideLoadingDialog()
            }
        }
    }

    /**
     * Nulled after cancel or confirm so that a new dialog is built each time; onBackPressed and
     * onDestroy both cancel it if set.
     */
    var quitDialog: DialogNewInterface? = null

    private var myhandler: MyHandler? = null

    private var loadingDialog: CommonProgressDialog? = null

    /**
     * One dialog is created lazily and reused for later shows until releaseLoadingDialog drops it.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CommonProgressDialog(this)
        }
        loadingDialog?.show()
    }

    fun hideLoadingDialog() {
        loadingDialog?.apply { if (this.isShowing) this.dismiss() }
        // Also drops any pending 1001 message, since the dialog is already hidden.
        myhandler?.removeMessages(1001)
    }

    fun releaseLoadingDialog() {
        // Dismisses the dialog if it is showing and clears the field, so a later showLoadingDialog
        // builds a fresh one.
        loadingDialog?.apply {
            if (this.isShowing) this.dismiss()
            loadingDialog = null
        }
    }

    fun releaseHandler() {
        myhandler?.let {
            // A null token removes every pending callback and message before the handler is
            // dropped.
            it.removeCallbacksAndMessages(null)
            myhandler = null
        }
    }

    /**
     * 获取 UUID，作为唯一标识
     */
    private fun saveUUID() {
        // The id is generated only when the disk cache has none, so it stays the same across
        // launches.
        var uuid = CacheDiskUtils.getInstance().getString("uuid", "")
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            // Only the last group of the random UUID (12 hex digits) is kept, upper-cased and
            // split into pairs; for example, 123456789abc becomes 12-34-56-78-9A-BC, and each
            // insert index counts the dashes already added.
            val index = uuid.lastIndexOf("-")
            uuid = uuid.substring(index + 1).uppercase(Locale.getDefault())
            val builder = StringBuilder(uuid).apply {
                insert(2, "-")
                insert(5, "-")
                insert(8, "-")
                insert(11, "-")
                insert(14, "-")
            }
            uuid = builder.toString()
            CacheDiskUtils.getInstance().put("uuid", uuid)
        }
    }
}
