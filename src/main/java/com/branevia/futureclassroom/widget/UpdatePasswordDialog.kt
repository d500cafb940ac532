/*
 * Shows a non-cancellable dialog where the user types a new password twice and submits it to the
 * server. onCreate sizes the window and then calls init, which looks up the views, sets the input
 * rules and wires the listeners. The confirm listener hides the keyboard, checks that both entries
 * match and passes the role-specific rule before requestModifyPsw sends the request. On a success
 * status the new password is stored locally and the dialog closes; in the shown code, callback
 * runs only from the cancel button.
 */
package com.branevia.futureclassroom.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Result
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.EditTextFilterUtil
import com.branevia.futureclassroom.utils.passwordChars
import com.branevia.futureclassroom.utils.ToastUtil

/**
 * roleName decides which password rule the confirm button applies; callback is invoked when the
 * user cancels.
 */
class UpdatePasswordDialog(context: Context, private val roleName: String, val callback: () -> Unit) :
    Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.widget_update_pass)
        // Back presses and outside touches cannot close the dialog, so the buttons are the only
        // way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val dm = context.resources.displayMetrics
        // Makes the dialog 90% of the screen width, for example 972 px on a 1080 px wide display.
        val containerWidth = (dm.widthPixels * 0.9).toInt()
        val paramWindow = window?.attributes
        paramWindow?.width = containerWidth
        window?.run {
            setBackgroundDrawableResource(R.drawable.bg_round_small)
            // The modified attributes are assigned back so the new width takes effect on the
            // window.
            attributes = paramWindow
        }

        init()

    }

    private fun init() {
        val newPassEdit = findViewById<EditText>(R.id.new_pass_edit)
        val surePassEdit = findViewById<EditText>(R.id.sure_pass_edit)
        val newPassImage = findViewById<ImageView>(R.id.new_pass_image)
        val surePassImage = findViewById<ImageView>(R.id.sure_pass_image)
        val errorTip = findViewById<TextView>(R.id.error_tip)
        val cancelButton = findViewById<TextView>(R.id.cancel_button)
        val sureButton = findViewById<TextView>(R.id.sure_button)

        newPassEdit.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
        surePassEdit.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
        // Only the new-password field gets the character filter and the 16-character limit, so
        // longer input is cut off while typing.
        newPassEdit.filters =
            arrayOf(EditTextFilterUtil.inputOnlyAllowedChars(passwordChars) { it.isLetterOrDigit() },
                InputFilter.LengthFilter(16))

        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when it
        // appears.
        errorTip.visibility = View.INVISIBLE

        // Starts true to match the masked input type set above, so the first tap reveals the text
        // and shows icon_show.
        var isNewPassHidden = true
        newPassImage.setOnClickListener {
            if (isNewPassHidden) {
                newPassEdit.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                newPassImage.setImageResource(R.drawable.icon_show)
            } else {
                newPassEdit.inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                newPassImage.setImageResource(R.drawable.icon_hide)
            }
            isNewPassHidden = !isNewPassHidden
        }

        var isSurePassHidden = true
        surePassImage.setOnClickListener {
            if (isSurePassHidden) {
                surePassEdit.inputType = EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                surePassImage.setImageResource(R.drawable.icon_show)
            } else {
                surePassEdit.inputType =
                    EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                surePassImage.setImageResource(R.drawable.icon_hide)
            }
            isSurePassHidden = !isSurePassHidden
        }

        // Cancelling runs callback before closing; a successful change closes the dialog without
        // running it.
        cancelButton.setOnClickListener {
            callback.invoke()
            dismiss()
        }

        sureButton.setOnClickListener {
            // Hides the keyboard for both fields before validating, so toasts and the error tip
            // are not covered.
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.run {
                hideSoftInputFromWindow(newPassEdit.windowToken, 0)
                hideSoftInputFromWindow(surePassEdit.windowToken, 0)
            }

            // Both values are trimmed before comparing, so "abc " and "abc" count as a match and
            // "abc" is what gets sent.
            val newPass = newPassEdit.text.toString().trim()
            val surePass = surePassEdit.text.toString().trim()
            // On a mismatch the error tip is shown and nothing is sent; a later matching attempt
            // hides the tip again.
            if (newPass != surePass) {
                errorTip.visibility = View.VISIBLE
                ToastUtil.show("两次密码输入不一致")
                return@setOnClickListener
            } else if (newPass == surePass) {
                errorTip.visibility = View.INVISIBLE
            }
            // The role name literal selects the admin rule; every other role uses the ordinary
            // user rule.
            if (roleName == "管理员") { //管理员密码
                if (!EditTextFilterUtil.adminPassword(newPass)) {
                    return@setOnClickListener
                }
            } else {//普通账户
                if (!EditTextFilterUtil.userPassword(newPass)) {
                    return@setOnClickListener
                }
            }
            requestModifyPsw(newPass)
        }
    }

    //更改登陆密码
    private fun requestModifyPsw(newPsw: String) {
        Retrofit.getAPI()
            .modifyFirstPassword(newPsw)
            .compose(RxHelper.result())
            .subscribe(object : ErrorToastObserver<Result<Any>>() {
                override fun onSuccess(result: Result<Any>) {
                    // The request can succeed at the transport level and still be refused, so the
                    // status field in the data decides the outcome.
                    if (result.data.status == "success") {
                        ToastUtil.show("密码修改成功，下次登录请使用新密码")
                        // Stores the new password under loginPassword so the cache matches what
                        // the server now expects.
                        SPCache.getInstance().putString("loginPassword", newPsw)
                        dismiss()
                    } else {
                        ToastUtil.show(result.return_message)
                    }
                }

                override fun onError(errorMsg: String) {
                    ToastUtil.show(errorMsg)
                }
            })
    }
}
