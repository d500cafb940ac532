/*
 * Lets the user rename their account. The field is prefilled with GlobalData.UserInfo.USER_NAME
 * and space input is blocked. On the complete tap, a non-empty name is sent through
 * Retrofit.API.modifyAccount. Only onSuccess is overridden here: it posts an AccountModifyEvent
 * over EventBus, stores the name in GlobalData, shows a toast and closes the screen, and this
 * class does nothing on any other outcome.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account

import android.text.TextUtils
import android.view.View
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.mvpmodule.mine.account.bean.AccountModifyEvent
import com.branevia.futureclassroom.mvpmodule.mine.utils.MineInputFilterUtils
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_modify_account.*
import org.greenrobot.eventbus.EventBus

/**
 * <p>修改账户</p>
 */
class ModifyAccountActivity : BaseActivity<MinePresenter>() {
    override fun getLayoutId(): Int = R.layout.activity_modify_account

    override fun createPresent(): MinePresenter {
        TODO("not implemented")
    }

    override fun init() {
        tv_title.text = getString(R.string.acc_modify_account_name)
        val name = GlobalData.UserInfo.USER_NAME
        et_modify_account.setText(name)
        // Puts the cursor after the prefilled name, so typing appends to it instead of inserting
        // at the start.
        et_modify_account.setSelection(name!!.length)

        //退出当前页面
        iv_exit.setOnClickListener { finish() }

        //账户名称输入过滤：禁止输入空格
        MineInputFilterUtils.setEditTextInhibitInputSpace(et_modify_account,20)

        tv_complete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val accountName = et_modify_account.text.toString()
                // This empty check is the only validation before the request. Any length or
                // character limits come from the input filter installed above.
                if (TextUtils.isEmpty(accountName)) {
                    ToastUtil.show("请填写账户名")
                    return
                }
                // accountName is captured before the request starts. The event and GlobalData
                // therefore get exactly the text that was sent, even if the field is edited while
                // the call is in flight.
                Retrofit.API.modifyAccount(accountName)
                    .compose(RxHelper.resultToData())
                    .subscribe(object : ErrorToastObserver<Boolean>() {
                        override fun onSuccess(result: Boolean) {
                            val modifyEvent = AccountModifyEvent()
                            modifyEvent.name = accountName
                            // The event is posted before GlobalData is updated, so subscribers
                            // should take the new name from event.name rather than reading
                            // USER_NAME.
                            EventBus.getDefault().post(modifyEvent)
                            GlobalData.UserInfo.USER_NAME = accountName
                            ToastUtil.show("修改成功")
                            finish()
                        }
                    })
            }
        })
    }



}
