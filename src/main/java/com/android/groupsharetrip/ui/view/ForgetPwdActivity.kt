/*
 * Runs a password-reset screen with two steps: requesting an SMS code, then submitting the new
 * password. Checking the phone number and the password fields is left to the view model, and the
 * screen only reacts to the two LiveData results. A successful code request starts a countdown on
 * a main-thread Handler. The countdown hides the send-code button and shows the seconds left until
 * it reaches zero. A successful password update closes the screen, and onDestroy removes any
 * pending countdown tick.
 */
package com.android.groupsharetrip.ui.view

import android.os.Handler
import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.ui.viewmodel.ForgetPwdViewModel
import kotlinx.android.synthetic.main.forgetpwdactivity.*

/***
 * 忘记密码
 */
class ForgetPwdActivity : BaseLifeCycleActivity<ForgetPwdViewModel>(), View.OnClickListener {

    /**
     * 发送验证码计时
     */
    private var sendCodeCountDownTime: Int = 60
    // Created while the activity is constructed, so it posts to the main thread and sendCodeRun
    // may touch views directly.
    private val sendCodeHandler: Handler = Handler()
    private val logTag = ForgetPwdActivity::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.forgetpwdactivity
    }

    override fun initView() {
        super.initView()
        forgetPwdActivityRlSendCode.setOnClickListener(this)
        forgetPwdActivityBtnUpdatePwd.setOnClickListener(this)
    }

    override fun initViewModel() {
        viewModel.apply {
            /***
             * 获取验证码
             */
            getSmsVerificationCodeData.observe(this@ForgetPwdActivity) {
                it?.run {
                    if (this.isSuccess()) {
                        // The counter is reset and any pending tick removed before posting, so a
                        // second successful request restarts the countdown instead of running two
                        // ticks at once.
                        sendCodeCountDownTime = 60
                        sendCodeHandler.removeCallbacks(sendCodeRun)
                        sendCodeHandler.post(sendCodeRun)
                    } else {
                        showToast(msg)
                    }
                }
            }

            /***
             * 修改密码
             */
            updatePwdData.observe(this@ForgetPwdActivity) {
                it?.run {
                    if (this.isSuccess()) {
                        finish()
                        showToast("修改密码成功")
                    } else {
                        showToast(msg)
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
    }

    override fun onClick(v: View?) {
        when (v) {
            /***
             * 确认修改密码按钮
             */
            forgetPwdActivityBtnUpdatePwd -> {
                // The phone and code are trimmed, but the two password fields are passed as typed,
                // so leading or trailing spaces stay in the password.
                viewModel.checkPhonePwd(
                    forgetPwdActivityEtPhone.text.toString().trim(),
                    forgetPwdActivityEtCode.text.toString().trim(),
                    forgetPwdActivityEtPwd.text.toString(),
                    forgetPwdActivityEtSurePwd.text.toString()
                )
            }

            /***
             * 发送验证码按钮
             */
            forgetPwdActivityRlSendCode -> {
                viewModel.checkPhoneSms(forgetPwdActivityEtPhone.text.toString().trim())
            }
        }
    }

    /***
     * 验证码倒计时
     */
    private val sendCodeRun = object : Runnable {
        override fun run() {

            // A run with the counter at 60 shows "60" and leaves 59. The labels therefore go 60
            // down to 1, one per second, and the 61st run sees 0 and restores the send button.
            if (sendCodeCountDownTime == 0) {
                forgetPwdActivityTvCode.visibility = View.GONE
                forgetPwdActivityRlSendCode.visibility = View.VISIBLE
                // No new tick is posted here, so the loop stops until the next successful code
                // request resets the counter.
                sendCodeHandler.removeCallbacks(this)

            } else {
                forgetPwdActivityRlSendCode.visibility = View.GONE
                forgetPwdActivityTvCode.visibility = View.VISIBLE
                forgetPwdActivityTvCode.text = sendCodeCountDownTime.toString()
                sendCodeCountDownTime--
                sendCodeHandler.removeCallbacks(this)
                //1秒一刷新
                sendCodeHandler.postDelayed(this, 1000)
            }
        }
    }

    // Removing the pending tick stops the runnable from updating views after the screen is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        sendCodeHandler.removeCallbacks(sendCodeRun)
    }

}
