/*
 * Settings screen that wires each row of the layout to its action in init: exit, account security,
 * cache clearing, logout and the night-mode switch. The activity itself listens to both switches,
 * so onStatusChanged branches on the view id. Night mode lives in the companion NIGHT_MODE. init
 * reads it to set the switch position, and onStatusChanged writes it along with the persisted
 * night_mode value and the applied skin. Cache clearing measures the cache folders on a worker
 * thread, then asks for confirmation on the UI thread before deleting.
 */
package com.branevia.futureclassroom.mvpmodule.mine

import android.content.Intent

import androidx.core.content.ContextCompat

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.mine.account.AccountSecurityActivity
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.utils.AppDataCache
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.DialogNewInterface
import com.branevia.futureclassroom.widget.DialogSettingLogout
import com.branevia.futureclassroom.widget.SwitchButton

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_setting.*

import skin.support.SkinCompatManager

class SettingActivity : BaseActivity<MinePresenter>(), SwitchButton.OnSwitchListener {

    override fun createPresent(): MinePresenter {
        TODO("Not yet implemented")
    }

    override fun init() {

        iv_exit.setOnClickListener {
            finish()
        }
        sb_night_mode.setOnSwitchListener(this)
        sb_news.setOnSwitchListener(this)
        // The switch mirrors the in-process NIGHT_MODE value; only 1 counts as on, and any other
        // value leaves it off.
        if (NIGHT_MODE == 1) {
            sb_night_mode.setOpen(true)
        } else {
            sb_night_mode.setOpen(false)
        }

        // Only registers the logout click listener; nothing is shown until the logout text is
        // tapped.
        logout()

        /**
         * 账号与安全（手机号）
         * */
        cl_account_safe.setOnClickListener {
            val intent = Intent(this@SettingActivity, AccountSecurityActivity::class.java)
            startActivity(intent)
        }
        cl_clear_cache.setOnClickListener {
            // Sizing the folders walks the file system, so it runs off the main thread; the dialog
            // then has to be built back on the UI thread through runOnUiThread.
            thread {
                // The thread lambda has no receiver, so this still refers to the activity here.
                val cacheVideoThumb = FileUtil.getDiskCacheDir(this, "videoThumbnail")
                val cacheGlideImg = FileUtil.getDiskCacheDir(this, "glideImg")
                val cacheImg = FileUtil.getDiskCacheDir(this, "uploadImg")
                val cacheAnnotationImg = FileUtil.getDiskCacheDir(this, "annotationImg")
                // Annotation images are kept per server, under a folder named after the currently
                // logged-in server address on the SD path.
                val imgDir = FileOpenUtil.getSDPath() + GlobalData.CURRENT_LOGIN_SERVER_IP + "/imgAnnotation/"
                // The !! assertions require all four disk cache directories to resolve; cacheSize
                // is a formatted string that is shown in the prompt and later compared as text.
                val cacheSize = FileUtil.getCacheSize(
                        cacheVideoThumb!!, cacheImg!!, cacheGlideImg!!, cacheAnnotationImg!!, imgDir)
                runOnUiThread {
                    DialogNewInterface.Builder(this@SettingActivity)
                            .setText(getString(R.string.mine_is_clear_photo_cache, cacheSize))
                            .setTextTwo(getString(R.string.mine_no_clear_person_file))
                            .setCancelStr(getString(R.string.resource_cancel))
                            .setConfirmStr(getString(R.string.mine_text_clear), ContextCompat.getColor(this@SettingActivity, R.color.colorSettingConfirm))
                            .setOnOkClickListener(object : DialogNewInterface.OnOkClickListener {
                                override fun onClick() {
                                    // The size checked here is the one measured when the dialog
                                    // opened, and the check is an exact string match, so only a
                                    // result formatted exactly as 0.00MB skips deletion.
                                    if (cacheSize == "0.00MB") {
                                        ToastUtil.show(R.string.mine_text_no_cache)
                                    } else {
                                        // Deletes the same five locations that were measured, from
                                        // within the dialog's click callback.
                                        FileUtil.deleteCache(cacheVideoThumb, cacheImg, cacheAnnotationImg, cacheGlideImg, imgDir)
                                        ToastUtil.show(R.string.mine_text_clear_cache_success)
                                    }
                                }
                            })
                            .build()
                            .show()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    private fun logout() {
        tv_logout.setOnClickListener {
            DialogSettingLogout.Builder(this)
                    .setText(getString(R.string.mine_text_is_logout))
                    .setCancelStr(getString(R.string.resource_cancel))
                    .setConfirmStr(getString(R.string.mine_text_out)).setOnOkClickListener(object : DialogSettingLogout.OnOkClickListener {
                        override fun onClick() {
                            // Confirming hands off to LoginActivity.outLogin with this activity as
                            // the context.
                            LoginActivity.outLogin(this@SettingActivity)
                        }
                    })
                    .build()
                    .show()
        }
    }

    /**
     * 夜间模式
     * @param view SwitchButton
     * @param isOpen [Boolean]
     */
    override fun onStatusChanged(view: SwitchButton?, isOpen: Boolean) {
        // A null view yields a null id, which matches no branch, so nothing changes.
        when (view?.id) {
            R.id.sb_night_mode -> {
                if (isOpen) {
                    SkinCompatManager.getInstance().loadSkin("night", null, 1)
                    // Writing the persisted value alongside NIGHT_MODE keeps the stored choice and
                    // the in-memory flag in step with the applied skin.
                    AppDataCache.getInstance()!!.putInt("night_mode", 1)
                    NIGHT_MODE = 1
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme()
                    AppDataCache.getInstance()!!.putInt("night_mode", 0)
                    NIGHT_MODE = 0
                }
            }
            R.id.sb_news -> {
                println('a')
            }
        }
    }

    companion object {
        /**
         * Shared by every instance for the life of the process; onStatusChanged sets 1 for night
         * mode on and 0 for off.
         */
        var NIGHT_MODE = 0 //夜间模式
    }
}
