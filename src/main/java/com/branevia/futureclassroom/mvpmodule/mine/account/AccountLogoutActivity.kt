/*
 * Shows the account-cancellation screen, where the user can reach customer service only after
 * ticking the risk-acknowledgement checkbox. Tapping the help text either opens the phone dialer
 * through callPhone or shows a toast asking the user to confirm the risks, and the close icon
 * finishes the screen.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account

import android.content.Intent
import android.net.Uri
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_account_logout.*

/**
 * <p>注销账号</p>
 */
class AccountLogoutActivity : BaseActivity<MinePresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_account_logout

    override fun createPresent(): MinePresenter {
        TODO("not implemented")
    }

    override fun init() {
        tv_title.text = getString(R.string.acc_account_logout)
        //联系客服
        tv_call_help.setOnClickListener {
            //是否勾选已了解注销风险
            if (is_look.isChecked) {
                // This branch is reached only when the is_look checkbox is ticked at the moment of
                // the tap.
                callPhone("4000000000")
            } else {
                ToastUtil.show(R.string.no_confirm_risks)
            }
        }
        iv_exit.setOnClickListener { finish() }
    }

    //打开拨号界面拨打客服电话
    fun callPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // the user still has to press call.
        val intent = Intent(Intent.ACTION_DIAL)
        // The "tel:" scheme is what lets the dialer take the digits as a phone number.
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

}
