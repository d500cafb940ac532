/*
 * Abstract base fragment that gives subclasses one lazily created LoadingDialog: showLoading
 * creates or reuses it and shows it, and closeLoading dismisses it and drops the reference, which
 * onDestroy also does.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.branevia.futureclassroom.widget.LoadingDialog

/**
 * @desc 广播碎片
 */
abstract class BroadcastDialogFragment : Fragment() {

    private var mLoadingDialog: LoadingDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The context must be an Activity, or the cast throws; nothing is shown while that Activity is
     * finishing.
     */
    fun showLoading(context: Context, showContent: String) {
        if (!((context) as Activity).isFinishing) {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog((context))
            }
            // If the dialog is already showing, the new message is not applied.
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog!!.setMessage(showContent)
                mLoadingDialog!!.show()
            }
        }
    }

    fun closeLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
            // Clearing the reference makes the next showLoading build a fresh dialog.
            mLoadingDialog = null
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a destroyed
        // screen.
        closeLoading()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        super.onDestroy()
    }
}
