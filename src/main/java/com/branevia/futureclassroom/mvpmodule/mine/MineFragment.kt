/*
 * Shows the "mine" profile tab: user name, avatar and role labels, plus entries for scanning, a
 * personal code, settings and the about page. The view is wired in init once the activity exists.
 * The fragment stays registered with EventBus until onDestroy, so account-name changes update the
 * name label. On Android Q and above, scanning goes through a camera-permission flow: an
 * explanation dialog, a request with code 100, and the result handler that opens the capture
 * screen. Older versions open the system cast settings instead.
 */
package com.branevia.futureclassroom.mvpmodule.mine

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.mine.account.bean.AccountModifyEvent
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.widget.MineCodeDialog
import com.yzq.zxinglibrary.android.CaptureActivity
import kotlinx.android.synthetic.main.fragment_mine.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The isRegistered guard stops a second registration if onActivityCreated runs again;
        // EventBus rejects a duplicate registration with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun init() {
        // The label text matches the action that the click handler below chooses under the same
        // SDK check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requireView().nt_smart_campus.setLabel(R.string.mine_text_scan_sys)
        } else {
            requireView().nt_smart_campus.setLabel(R.string.mine_text_scan)
        }
        requireView().cl_smart_campus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val intent = Intent("android.settings.CAST_SETTINGS")
                    startActivity(intent)
                } else {
                    var i = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
                    if (i == PackageManager.PERMISSION_GRANTED) {
                        //有调起相机拍照。
                        openCamera()
                    } else {
                        // The explanation dialog requests the permission only when confirmed; the
                        // answer arrives in onRequestPermissionsResult under code 100.
                        AlertDialog.Builder(requireContext())
                                .setMessage("扫一扫功能需要使用您的相机权限，用于扫描二维码，以实现面板端同步解锁。")
                                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
                                    }
                                })
                                .show()
                    }
                }
            }
        })
        requireView().cl_mine_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val api = Retrofit.API
                val observable = api.getCode().compose(RxHelper.resultToData())
                // The code string from the server is passed to MineCodeDialog; the context check
                // skips the dialog when the reply arrives after the fragment is detached.
                observable.subscribe(object : ErrorToastObserver<String>() {
                    override fun onSuccess(result: String) {
                        val ctx = context ?: return
                        val dialog = MineCodeDialog(ctx, result)
                        val window = dialog.window
                        if (window != null) {
                            // A ColorDrawable of 0 is fully transparent, so only the dialog's own
                            // layout shows.
                            window.setBackgroundDrawable(ColorDrawable(0))
                        }
                        dialog.show()
                    }

                })
            }
        })
        requireView().cl_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(activity, SettingActivity::class.java)
                startActivity(intent)
            }
        })
        requireView().cl_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                VersionActivity.open(activity!!)
            }
        })
        requireView().iv_name.setText(GlobalData.UserInfo.USER_NAME)
        var picUrl = GlobalData.UserInfo.USER_AVATAR_PATH ?: ""
        if (!picUrl.startsWith("http")) {
            picUrl = "http://" + GlobalData.CURRENT_LOGIN_SERVER_IP + picUrl
        }
        Glide.with(activity!!).load(picUrl).error(R.drawable.ic_head_defalut).into(requireView().piv_avatar)
        val userRolename: List<String> = GlobalData.UserInfo.USER_ROLENAME
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(6, 0, 6, 0);
        // UNSPECIFIED specs let each label measure to its natural single-line width.
        var w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        var h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        val ac: Context = activity!!
        var wm = ac.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        val width = wm.defaultDisplay.width;
        var allWidth = 0
        // add role labels only while they still fit within the screen width
        for (i in userRolename) {
            val tv = TextView(activity)
            tv.gravity = 4
            tv.textSize = 12f
            tv.text = i
            tv.layoutParams = params
            tv.setSingleLine()
            tv.setTextColor(resources.getColor(R.color.colorWhite))
            tv.setBackgroundResource(R.drawable.bg_mine_identity)
            tv.measure(w, h)
            // allWidth only grows and leaves out the 6px side margins, so once one label
            // overflows, every later label is skipped. For example, on a 1080px screen, widths
            // 400, 500 and 300 add the first two (400, 900) and drop the third (1200).
            allWidth += tv.measuredWidth
            if (allWidth < width)
                requireView().ll_identify_content.addView(tv)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // shows the failure toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //有调起相机拍照。
                openCamera()
            } else {
                ToastUtil.show("调用相机失败")
            }
        }
    }

    fun openCamera() {
        val intent = Intent(activity, CaptureActivity::class.java)
        // The scanner is started through the host activity, so the scan result with request code
        // 110 goes to the activity's onActivityResult, not to this fragment's.
        activity?.startActivityForResult(intent, 110)
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, and requireView throws
     * IllegalStateException when the fragment has no view.
     */
    @Subscribe
    fun onAccountNameEvent(event: AccountModifyEvent) {
        requireView().iv_name.setText(event.name)
    }
}
