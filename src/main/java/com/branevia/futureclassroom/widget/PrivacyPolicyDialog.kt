/*
 * Shows a non-cancelable privacy-consent dialog whose body text has two tappable phrases, each
 * wired to its own caller-supplied callback. onCreate inflates the layout, stretches the window to
 * full width, and hooks the agree and disagree buttons so that each dismisses first and then calls
 * its callback. It then finds each phrase inside the dialog text and puts a color span and a click
 * span on that same range. Last, it gives the spanned text to the TextView.
 */
package com.branevia.futureclassroom.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branevia.futureclassroom.R

/**
 * The four lambdas are the only way results leave the dialog.
 */
class PrivacyPolicyDialog(
    context: Context,
    val openUserAgreement: () -> Unit,
    val openPrivacyPolicy: () -> Unit,
    val disagree: () -> Unit,
    val agree: () -> Unit,
) : Dialog(context, R.style.Alert_Dialog_Style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_policy)
        // The attributes are changed after setContentView so the window fills the screen width;
        // window!! throws if the dialog has no window.
        window!!.let {
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
        // Back press and outside touches do nothing, so the dialog only closes through one of the
        // two buttons.
        setCancelable(false)
        findViewById<TextView>(R.id.btn_disagree).setOnClickListener {
            // The dialog closes before the callback runs.
            dismiss()
            disagree()
        }
        findViewById<TextView>(R.id.btn_agree).setOnClickListener {
            dismiss()
            agree()
        }

        val dialogText = context.getString(R.string.login_protocol_dialog_text)

        //设置超链接
        val linkStringBuilder = SpannableString(dialogText)

        val userProtocolString = context.getString(R.string.login_user_protocol)
        // indexOf gives only the first match, e.g. phrase "AB" in "x AB" covers 2 until 4; a
        // missing phrase gives -1, and setSpan throws on a negative start.
        val userProtocolStart = dialogText.indexOf(userProtocolString)
        val userProtocolClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUserAgreement()
            }

            // Overriding without calling super drops the default link styling, so the color comes
            // only from the ForegroundColorSpan on the same range.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        userProtocolClickableSpan.let {
            linkStringBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorLoginProtocol)),
                userProtocolStart,
                userProtocolStart + userProtocolString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            linkStringBuilder.setSpan(
                it,
                userProtocolStart,
                userProtocolStart + userProtocolString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val privacyPolicyString = context.getString(R.string.login_privacy_policy)
        // Same rule as the user phrase: the phrase must appear in dialogText.
        val privacyPolicyStart = dialogText.indexOf(privacyPolicyString)
        val privacyPolicyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openPrivacyPolicy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        privacyPolicyClickableSpan.let {
            linkStringBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorLoginProtocol)),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicyString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            linkStringBuilder.setSpan(
                it,
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicyString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tv_privacy_policy_content).let {
            it.text = linkStringBuilder
            // Without LinkMovementMethod, taps never reach ClickableSpan.onClick.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
