/*
 * Checks runtime permissions before file selection and requests the missing ones, either through a
 * Fragment or through the Activity. Every permission requested during this process run is
 * remembered in requested. When one of them is asked for again and the system no longer shows its
 * rationale, the single global listener is notified so the user can be sent to settings.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fileselector.fileselectorutils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 文件选择前的权限检查
 */
object PermissionCheckUtils {

    fun interface OnWantToOpenPermissionListener {
        fun onWantToOpenPermission()
    }

    private var onWantToOpenPermissionListener: OnWantToOpenPermissionListener? = null

    /**
     * 权限被拒绝且系统不再弹出申请框时回调，提示用户去设置里打开
     */
    @JvmStatic
    fun setOnOnWantToOpenPermissionListener(listener: OnWantToOpenPermissionListener?) {
        onWantToOpenPermissionListener = listener
    }

    /**
     * 检查权限，返回缺少的权限个数：0 表示都已授予；否则以 requestCode 申请缺少的权限
     * （传入 fragment 时由 fragment 申请，结果回到它的 onRequestPermissionsResult）。
     */
    @JvmStatic
    fun checkActivityPermissions(
        activity: Activity?,
        permissions: Array<String>,
        requestCode: Int,
        fragment: Fragment?
    ): Int {
        // A null activity counts every permission as missing and requests none.
        if (activity == null) return permissions.size
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) return 0
        // 申请过又被拒绝、且系统不再弹框时，只能让用户去设置中打开
        if (denied.any { it in requested && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            onWantToOpenPermissionListener?.onWantToOpenPermission()
        }
        requested.addAll(denied)
        if (fragment != null) {
            fragment.requestPermissions(denied.toTypedArray(), requestCode)
        } else {
            ActivityCompat.requestPermissions(activity, denied.toTypedArray(), requestCode)
        }
        return denied.size
    }

    /**
     * 本次运行中已申请过的权限
     */
    private val requested = HashSet<String>()
}
