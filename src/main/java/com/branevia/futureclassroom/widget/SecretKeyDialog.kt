/*
 * Shows a dialog that asks for a key and checks it against the CommonPwd bean passed in. onCreate
 * sizes the window, then calls init, which binds the input and the two buttons to onClick. On a
 * match it shows a success toast, then after 1.5 seconds runs the callback and dismisses. On any
 * other input it shows an error toast and clears the field so the user can try again. The callback
 * runs only on a match.
 */
package com.branevia.futureclassroom.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.bean.CommonPwd

class SecretKeyDialog(context: Context, var bean: CommonPwd, val callback: () -> Unit) : Dialog(context) , View.OnClickListener{

    private  lateinit var fileSecretKey:EditText
    private  lateinit var cancel:TextView
    private  lateinit var sure:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_secret_key)
        // Back presses and outside touches cannot close the dialog, so the cancel button and a
        // correct key are the only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val dm: DisplayMetrics = context.resources.displayMetrics
        // The width is 90% of the screen width, for example 1080 px gives 972 px. The height is
        // left to the layout.
        val dialogWidth = (dm.widthPixels * 0.9).toInt()
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = dialogWidth
        window?.setBackgroundDrawableResource(R.drawable.bg_console_common_mute)
        window?.attributes = params
        // init must run after setContentView, because findViewById only finds views once the
        // layout is set.
        init()
    }

    fun init(){
        fileSecretKey = findViewById(R.id.et_file_secret_key)
        cancel = findViewById(R.id.cancel_button)
        sure = findViewById(R.id.sure_button)
        cancel.setOnClickListener(this)
        sure.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            cancel.id -> {
                dismiss()
            }
            sure.id -> {
                // Both conditions must hold. When hasPassword is false, every input is rejected,
                // even one equal to password.
                if (bean.hasPassword && bean.password == fileSecretKey.text.toString()) {
                    showCustomToast(context,context.getString(R.string.secret_key_correct),R.drawable.icons_correct)
                    // The delay lets the success toast be seen before the callback runs. For those
                    // 1500 ms the dialog stays open and its buttons still respond.
                    Handler().postDelayed({
                        callback.invoke()
                        dismiss()
                    }, 1500)
                } else {
                    showCustomToast( context ,context.getString(R.string.secret_key_error), R.drawable.icons_error)
                    // The wrong input is cleared so the next attempt starts from an empty field.
                    fileSecretKey.setText("")
                }
            }
        }
    }

    /**
     * 显示正确或者错误
     */
    private fun showCustomToast(context :Context, content :String, iconRes :Int) {
        // A custom view is inflated so the toast shows an icon beside the text, centred on the
        // screen.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_psw_status, null, false)
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        val ivStatus = view.findViewById<ImageView>(R.id.iv_status)
        tvStatus.text = content
        ivStatus.setImageResource(iconRes)
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

}
