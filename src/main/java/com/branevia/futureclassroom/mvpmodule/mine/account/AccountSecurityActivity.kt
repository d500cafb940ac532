/*
 * Acts as the account-security hub: it shows the cached login account and opens the rename,
 * password-change and cancellation screens. Each row starts its target screen with a plain Intent
 * and expects no result back, so finishing a child screen returns here.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account

import android.content.Intent
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import kotlinx.android.synthetic.main.activity_account_security.*

/**
 * <p>账号安全</p>
 */
class AccountSecurityActivity : BaseActivity<MinePresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_account_security

    override fun createPresent(): MinePresenter {
        TODO("not implemented")
    }

    override fun init() {
        // The displayed value comes from the SPCache key "loginAccount", read once here.
        // ModifyAccountActivity updates GlobalData.UserInfo.USER_NAME and posts an event, and
        // neither of these touches this key.
        val account = SPCache.instance.getString("loginAccount")
        tv_title.text = getString(R.string.mine_text_account_safe)
        tv_account.text = account

        //退出当前页面
        iv_exit.setOnClickListener { finish() }

        // This screen stays on the back stack under each child, so a child's finish() lands back
        // on it.
        cl_account.setOnClickListener {
            //修改账户名称
            val intent = Intent(this, ModifyAccountActivity::class.java)
            startActivity(intent)
        }

        cl_psw.setOnClickListener {
            //修改密码
            val intent = Intent(this, ModifyPasswordActivity::class.java)
            startActivity(intent)
        }

        tv_logout.setOnClickListener {
            //注销
            val intent = Intent(this, AccountLogoutActivity::class.java)
            startActivity(intent)
        }
    }
}
