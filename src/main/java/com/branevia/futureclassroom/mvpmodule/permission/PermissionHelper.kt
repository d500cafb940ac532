/*
 * Checks runtime permissions and, on API 23 and above, starts PermissionsActivity for a result
 * with REQUEST_PERMISSION when any of them is missing. Each check returns true when nothing is
 * missing or the device is older than API 23. A false return means permissions are missing, and
 * the result of any request arrives later through the caller's activity or fragment result
 * handling.
 */
package com.branevia.futureclassroom.mvpmodule.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionHelper {
    private val PERMISSIONS_RECORD_AUDIO = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    /**
     * The request code passed with every launch, which callers match against the result.
     */
    val REQUEST_PERMISSION = 4

    /**
     * 缺少权限时跳转申请
     */
    fun isHasPermissions(activity: Activity, array: Array<String>): Boolean {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermissions(activity, *array)) {
                PermissionsActivity.startActivityForResult(activity, REQUEST_PERMISSION, *array)
                return false
            }
        }
        return true
    }

    /**
     * 缺少权限时，flag 为 0 且包含读存储权限则先弹窗说明再申请
     */
    fun isHasPermissions(activity: Activity, array: Array<String>, flag: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lacksPermissions(activity, *array)) {
                // With flag 0 and the storage read permission in the array, the request starts
                // only after the dialog is confirmed. With any other flag, or without that
                // permission in the array, false is returned and no request is launched.
                if (flag == 0) {
                    // 读文件权限
                    if (array.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder(activity).setMessage("我们需要访问您的设备文件，以便您选择并上传图片、视频或文档等内容。权限仅在您主动上传时使用")
                                .setPositiveButton("确定") { _, _ -> PermissionsActivity.startActivityForResult(activity, REQUEST_PERMISSION, *array) }
                                .show()
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * 缺少权限时跳转申请
     */
    fun isHasPermissions(fragment: Fragment, array: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The fragment must be attached to an activity here, and the result is delivered to
            // the fragment rather than to the activity.
            if (lacksPermissions(fragment.activity!!, *array)) {
                PermissionsActivity.startActivityForResult(fragment, REQUEST_PERMISSION, *array)
                return false
            }
        }
        return true
    }

    fun lacksPermissions(activity: Activity, vararg permissions: String): Boolean {
        // True if at least one permission is denied; an empty list gives false, so the callers
        // return true.
        return permissions.any { lacksPermission(activity, it) }
    }

    private fun lacksPermission(activity: Activity, permission: String): Boolean {
        // checkSelfPermission reports either PERMISSION_GRANTED or PERMISSION_DENIED.
        return PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, permission)
    }
}
