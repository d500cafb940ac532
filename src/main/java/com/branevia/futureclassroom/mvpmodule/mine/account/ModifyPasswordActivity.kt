/*
 * Handles a password change. Three fields share one input-filter array, and each has its own
 * show/hide toggle. The complete tap runs an ordered chain of local checks: old password present
 * and equal to the cached "loginPassword", new and confirm present and equal, new different from
 * old, then a strength rule chosen by the user's roles. The first failing check stops the submit.
 * Only after every check passes does requestModifyPsw call the server, and on success it sends the
 * user back to login.
 */
package com.branevia.futureclassroom.mvpmodule.mine.account

import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.login.LoginActivity
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.utils.EditTextFilterUtil
import com.branevia.futureclassroom.utils.passwordChars
import com.branevia.futureclassroom.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_modify_password.*

/**
 * <p>修改密码页面</p>
 */
class ModifyPasswordActivity : BaseActivity<MinePresenter>() {

    override fun getLayoutId(): Int = R.layout.activity_modify_password

    override fun createPresent(): MinePresenter {
        TODO("not implemented")
    }

    override fun init() {
        val account = SPCache.instance.getString("loginAccount")
        tv_title.text = getString(R.string.acc_modify_password)
        tv_account_name.text = account

        //退出当前页面
        iv_exit.setOnClickListener { finish() }

        // The same array instance is assigned to all three fields, so any change here applies to
        // each of them. Android runs the filters in array order: the first admits digits, letters
        // and the passwordChars set, LengthFilter caps input at 16 characters, and the last
        // rejects spaces.
        var filters = arrayOf(
            EditTextFilterUtil.inputOnlyAllowedChars(passwordChars) { it.isDigit() || it.isLetter() },//密码只允许输入字母、数字和指定字符
            InputFilter.LengthFilter(16),//最长16位
            EditTextFilterUtil.inputFilterSpace()//不允许输入空格
        )


        et_old_psw.filters = filters
        et_new_psw.filters = filters
        et_confirm_psw.filters = filters

        // A true flag means the field is currently masked, so the first tap reveals it. The flag
        // is flipped only after the input type and icon have been switched.
        var oldFlag = true
        old_pass_image.setOnClickListener(){
            if (oldFlag) {
                // The variation flag has to be OR-ed with TYPE_CLASS_TEXT, because a variation
                // without a class does not form a valid text input type.
                et_old_psw.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                old_pass_image.setImageResource(R.drawable.icon_show)
            } else {
                et_old_psw.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                old_pass_image.setImageResource(R.drawable.icon_hide)
            }
            oldFlag =!oldFlag
        }
        // Works the same way as the old-password toggle, with its own independent flag.
        var newFlag = true
        new_pass_image.setOnClickListener(){
            if (newFlag) {
                et_new_psw.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                new_pass_image.setImageResource(R.drawable.icon_show)
            } else {
                et_new_psw.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                new_pass_image.setImageResource(R.drawable.icon_hide)
            }
            newFlag =!newFlag
        }
        // Works the same way as the other two toggles, for the confirm field.
        var confirmFlag = true
        confirm_pass_image.setOnClickListener(){
            if (confirmFlag) {
                et_confirm_psw.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                confirm_pass_image.setImageResource(R.drawable.icon_show)
            } else {
                et_confirm_psw.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                confirm_pass_image.setImageResource(R.drawable.icon_hide)
            }
            confirmFlag =!confirmFlag
        }

        tv_complete.setOnClickListener {
            // The keyboard is closed first, so it closes even when a check below fails.
            closeSoftInput()
            val oldPsw = et_old_psw.text.toString()
            val newPsw = et_new_psw.text.toString()
            val confirmPsw = et_confirm_psw.text.toString()
            // Role mapping: two or more role names give "管理员" (administrator). Exactly one role
            // gives "普通用户" (ordinary user) if it is "普通用户" or "教师" (teacher), and administrator
            // otherwise; for example, ["教师"] gives ordinary user while ["教师","X"] gives
            // administrator. An empty list leaves usr_type null, so neither strength check runs.
            var usr_type: String? = null
            val role = GlobalData.UserInfo.USER_ROLENAME
            val userRoleList = GlobalData.UserInfo.USER_ROLENAME.size
            if (userRoleList >= 2) {
                usr_type = "管理员"
            } else {
                if (userRoleList == 1){
                    if (role[0] =="普通用户" || role[0] =="教师"){
                        usr_type = "普通用户"
                    }else{
                        usr_type = "管理员"
                    }
                }
            }
            if (TextUtils.isEmpty(oldPsw)) {
                ToastUtil.show("请输入旧密码")
                return@setOnClickListener
            }
            //比对是否与之前输入的密码一致
            if(oldPsw != SPCache.instance.getString("loginPassword")){
                ToastUtil.show("旧密码错误")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(newPsw)) {
                ToastUtil.show("请输入新密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(confirmPsw)) {
                ToastUtil.show("请输入确认密码")
                return@setOnClickListener
            }
            if (newPsw != confirmPsw) {
                ToastUtil.show("两次输入密码不一致")
                return@setOnClickListener
            }
            // This check runs only after new and confirm are known to match, so comparing old with
            // new is enough here.
            if (oldPsw == newPsw) {
                ToastUtil.show("新旧密码不能一致")
                return@setOnClickListener
            }
            if(usr_type == "管理员"){
                // A false result ends the submit without a toast from this class. Any message
                // comes from EditTextFilterUtil.
                if (!EditTextFilterUtil.adminPassword(newPsw)){
                    return@setOnClickListener
                }
            }
            if(usr_type == "普通用户"){
                if (!EditTextFilterUtil.userPassword(newPsw)){
                    return@setOnClickListener
                }
            }

            requestModifyPsw(oldPsw, newPsw)
        }



    }

    // The Boolean result is not inspected: reaching onSuccess alone shows the toast and calls
    // LoginActivity.outLogin with this activity.
    private fun requestModifyPsw(old: String, new: String) {
        Retrofit.API.modifyPassword(old, new)
            .compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<Boolean>() {
                override fun onSuccess(result: Boolean) {
                    ToastUtil.show("修改成功，请重新登录！")
                    LoginActivity.outLogin(this@ModifyPasswordActivity)
                }
            })
    }
}
