/*
 * Requests a set of runtime permissions and reports the outcome to the caller. The two starters
 * put the permission names into the intent and start this activity for a result, and onCreate asks
 * the system once. onRequestPermissionsResult sets RESULT_OK when every permission was granted;
 * otherwise it shows a toast and sets RESULT_CANCELED. It then finishes.
 */
package com.branevia.futureclassroom.mvpmodule.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.branevia.futureclassroom.utils.ToastUtil

/**
 * 申请运行时权限的透明页面：全部授权返回 RESULT_OK，否则提示后返回 RESULT_CANCELED
 */
class PermissionsActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_PERMISSIONS = "extra_permissions"
        private const val PERMISSION_REQUEST_CODE = 0

        /**
         * The result comes back to that activity's onActivityResult under requestCode, started
         * through ActivityCompat with no options bundle.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int, vararg permissions: String) {
            val intent = Intent(activity, PermissionsActivity::class.java)
            intent.putExtra(EXTRA_PERMISSIONS, permissions)
            ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
        }

        /**
         * Started from the fragment so that the result reaches that fragment's onActivityResult
         * rather than only its host activity.
         */
        fun startActivityForResult(fragment: Fragment, requestCode: Int, vararg permissions: String) {
            val intent = Intent(fragment.requireContext(), PermissionsActivity::class.java)
            intent.putExtra(EXTRA_PERMISSIONS, permissions)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        // A missing or empty list means there is nothing to ask for, and RESULT_OK is returned at
        // once.
        if (permissions.isNullOrEmpty()) {
            setResult(RESULT_OK)
            finish()
            return
        }
        // The request is made only on first creation. A recreated instance, such as after
        // rotation, waits for the result of the request already made instead of asking again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this activity's own request code are handled.
        if (requestCode != PERMISSION_REQUEST_CODE) return
        // An empty grantResults, as when the request is interrupted, counts as refused.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            setResult(RESULT_OK)
        } else {
            ToastUtil.show("缺少必要的权限，请在系统设置中开启")
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
