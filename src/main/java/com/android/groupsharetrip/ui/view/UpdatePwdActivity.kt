/*
 * Set-or-change-password screen that also offers account cancellation. On start, existPwd asks
 * whether a password exists; the answer is kept in the view model's isChangePwd, which shows or
 * hides the old-password row, picks the title and later picks the success toast. The confirm
 * button passes the three raw password fields to checkPwd. The send-code and cancel-account
 * buttons both go through checkPhoneAndCode, with 1 and 2 respectively. A successful cancellation
 * wipes the local session and opens the login screen.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import cn.jpush.android.api.JPushInterface
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.UpdatePwdViewModel
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.TitleBarView

/***
 * 修改密码：已设置过密码时需输入旧密码，否则设置新密码
 */
class UpdatePwdActivity : BaseLifeCycleActivity<UpdatePwdViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.update_pwd_activity
    }

    override fun initView() {
        super.initView()
        findViewById<AppCompatButton>(R.id.updatePwdActivityBtnSure).setOnClickListener(this)
        findViewById<View>(R.id.updatePwdActivityTvSendCode).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.updatePwdActivityBtnCancelAccount).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // 先查询是否设置过密码，决定是修改密码还是设置密码
        viewModel.existPwd()
    }

    override fun initViewModel() {
        viewModel.apply {
            existPwdData.observe(this@UpdatePwdActivity) {
                it?.run {
                    if (isSuccess()) {
                        // A null data counts as false, so the screen falls back to set-password
                        // mode.
                        isChangePwd = data == true
                        findViewById<LinearLayout>(R.id.updatePwdActivityLlOldPwd).visibility =
                            if (isChangePwd) View.VISIBLE else View.GONE
                        findViewById<TitleBarView>(R.id.titleBarView)
                            .setTitle(if (isChangePwd) R.string.update_pwd else R.string.set_pwd)
                    } else {
                        showToast(msg)
                    }
                }
            }

            changePwdData.observe(this@UpdatePwdActivity) {
                it?.run {
                    if (isSuccess()) {
                        // finish() only schedules the close, so the toast below still runs.
                        finish()
                        showToast(if (isChangePwd) "修改密码成功" else "设置密码成功")
                    } else {
                        showToast(msg)
                    }
                }
            }

            getSmsVerificationCodeData.observe(this@UpdatePwdActivity) {
                // The msg is shown whether or not the code request succeeded.
                it?.run { showToast(msg) }
            }

            // 注销成功后与退出登录（MyFragment）一样清除账号、解绑推送别名并回到登录页
            cancelAccount.observe(this@UpdatePwdActivity) {
                it?.run {
                    if (isSuccess()) {
                        // All other activities are closed first. The token is then cleared, so
                        // later headers carry no valid token. The session flags, the push alias
                        // and the saved account are reset before the login screen starts.
                        finishAllActivity()
                        SPHelper.put("accessToken", "")
                        SPHelper.put("userCheckInvalid", true.toString())
                        SPHelper.put("JPushAliasBanding", false)
                        JPushInterface.deleteAlias(TripApplication.context, Code.JPUSH_DELETE_ALIAS_SEQUENCE)
                        SPHelper.remove("Account")
                        startActivity(Intent(this@UpdatePwdActivity, LoginActivity::class.java))
                    } else {
                        showToast(msg)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<AppCompatButton>(R.id.updatePwdActivityBtnSure) -> {
                // Password fields are not trimmed, so leading or trailing spaces are kept as part
                // of the password.
                viewModel.checkPwd(
                    findViewById<BaseEditText>(R.id.updatePwdActivityEtOldPwd).text.toString(),
                    findViewById<BaseEditText>(R.id.updatePwdActivityEtNewPwd).text.toString(),
                    findViewById<BaseEditText>(R.id.updatePwdActivityEtSurePwd).text.toString()
                )
            }
            findViewById<View>(R.id.updatePwdActivityTvSendCode) -> {
                // The send-code path passes an empty code; only the cancel-account path below
                // sends the typed code. What each type does is decided in the view model.
                viewModel.checkPhoneAndCode(1, findViewById<BaseEditText>(R.id.updatePwdActivityEtPhone).text.toString().trim(), "")
            }
            findViewById<AppCompatButton>(R.id.updatePwdActivityBtnCancelAccount) -> {
                viewModel.checkPhoneAndCode(
                    2,
                    findViewById<BaseEditText>(R.id.updatePwdActivityEtPhone).text.toString().trim(),
                    findViewById<BaseEditText>(R.id.updatePwdActivityEtCode).text.toString().trim()
                )
            }
        }
    }
}
