/*
 * Runs the account login screen in one of two modes: password login when the "type" argument is 1
 * or missing, and SMS code login when it is 2. It fills the phone and password from SPHelper, then
 * routes every tap through onClick, which calls LoginViewModel.checkPhone with a numeric action: 3
 * for password login, 2 for code login and 1 to request a code. Two LiveData observers handle the
 * replies. A login reply with a non-empty access token opens MainActivity. A successful code
 * request starts a Handler countdown that blocks new requests until it ends, and onDestroyView
 * cancels that countdown.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleFragment
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.ui.viewmodel.LoginViewModel
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * The fragment is the single click listener for every view registered in initView, so each such
 * view needs a matching branch in onClick.
 */
class AccountLoginFragment : BaseLifeCycleFragment<LoginViewModel>(), View.OnClickListener {
    /**
     * Starts false and flips on every tap of the policy row; the login button is enabled only
     * while it is true.
     */
    private var isAgree: Boolean = false
    /**
     * Read once, on first use; missing arguments or key give 1. A value other than 1 or 2 hides
     * both panels in initData, while onClick still treats it as code login (loginType 2).
     */
    private val type: Int by lazy { arguments?.getInt("type", 1) ?: 1 }
    /**
     * False while the countdown runs; the code button is ignored until it turns true again.
     */
    private var canSendCode: Boolean = true
    /**
     * Seconds left before a new code may be requested; the SMS observer resets it to 60 before
     * each countdown.
     */
    private var sendCodeCountDownTime = 60
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * sendCodeRun runs on that thread.
     */
    private val sendCodeHandler = Handler()
    private var isHintPwd: Boolean = true

    private val tag = AccountLoginFragment::class.java.simpleName

    // Counts down once per second until a new verification code may be requested
    private val sendCodeRun = object : Runnable {
        // Starting from 60, the first run shows "60" and leaves 59. The run that shows "1" leaves
        // 0, so the next run, a second later, restores the label and re-enables sending. That
        // makes 61 runs in all. removeCallbacks before postDelayed keeps at most one pending copy.
        override fun run() {
            if (sendCodeCountDownTime == 0) {
                canSendCode = true
                requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode)
                    .text = getString(R.string.get_code)
                sendCodeHandler.removeCallbacks(this)
            } else {
                canSendCode = false
                requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode)
                    .text = sendCodeCountDownTime.toString()
                sendCodeCountDownTime--
                sendCodeHandler.removeCallbacks(this)
                sendCodeHandler.postDelayed(this, 1000)
            }
        }
    }

    private fun autoLogin() {
        viewModel.checkPhone(3, "13800000000","YOUR_PASSWORD")
    }

    /**
     * A null bean is ignored. An empty token means the login was refused and the server message is
     * shown; any other token clears the activity stack and opens MainActivity.
     */
    private fun loginResponseCheck(bean:LoginCodeBean?) {
        bean?.run {
            if (access_token == "") {
                showToast(msg)
            } else {
                finishAllActivity()
                startActivity(Intent(context, MainActivity::class.java))
                withTransition()
            }
        }
    }

    private fun setAgree() {
        isAgree = !isAgree
        requireView().findViewById<AppCompatImageView>(R.id.accountLoginFragmentIvPolicy).setImageResource(if (isAgree) R.drawable.icon_agree_policy else R.drawable.icon_disagree_policy)
        // Alpha 0.5 dims the button to show that it is disabled.
        requireView().findViewById<AppCompatButton>(R.id.accountLoginFragmentBtnLogin).alpha = if (isAgree) 1F else 0.5F
        requireView().findViewById<AppCompatButton>(R.id.accountLoginFragmentBtnLogin).isEnabled = isAgree
    }

    private fun setPwdHint() {
        isHintPwd = !isHintPwd
        requireView().findViewById<AppCompatImageView>(R.id.accountLoginFragmentIvPwdHint).setImageResource(if (isHintPwd) R.drawable.icon_pwd_hint else R.drawable.icon_pwd_show)
        // PasswordTransformationMethod masks the characters, while HideReturnsTransformationMethod
        // shows them as plain text.
        requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtPwd).transformationMethod = if (isHintPwd) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
    }

    /**
     * The field is made focusable and given focus first, because showSoftInput acts on a view that
     * has focus; flags 0 requests the keyboard with no extra options.
     */
    private fun showSoftInputFromWindow(activity: Activity, text: EditText) {
        text.isFocusable = true
        text.isFocusableInTouchMode = true
        text.requestFocus()
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(text, 0)
    }

    override fun initData() {
        super.initData()
        requireView().findViewById<RelativeLayout>(R.id.accountLoginFragmentRlPwdLogin).visibility =
            if (type == 1) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.accountLoginFragmentRlCodeLogin).visibility =
            if (type == 2) View.VISIBLE else View.GONE

        // A null or empty stored phone leaves the field as laid out; the phone is filled in both
        // modes.
        SPHelper.getString("userLoginPhone")?.run {
            if (this != "") {
                requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtAccount)
                    .setText(this)
            }
        }
        // The saved password is filled only in password mode, since code mode has no password
        // field.
        if (type == 1) {
            SPHelper.getString("userLoginPwd")?.run {
                if (this != "") {
                    requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtPwd).setText(this)
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<RelativeLayout>(R.id.accountLoginFragmentRlPwdHint).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.accountLoginFragmentBtnLogin).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.accountLoginFragmentRlPolicy).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvPolicy).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvServer).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvForgetPwd).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvUserRegister).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.accountLoginFragmentIvWechatLogin).setOnClickListener(this)
    }

    override fun initViewModel() {
        viewModel.loginCodeData.observe(this){ bean->
            loginResponseCheck(bean)
        }
        // On success the counter goes back to 60 and the runnable is reposted from the start.
        // Removing it first stops two chains from ticking together. A failed reply only shows its
        // message.
        viewModel.getSmsVerificationCodeData.observe(this) { response: BaseResponse<String>? ->
            response?.run {
                if (isSuccess()) {
                    sendCodeCountDownTime = 60
                    sendCodeHandler.removeCallbacks(sendCodeRun)
                    sendCodeHandler.post(sendCodeRun)
                } else {
                    showToast(msg)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // v is compared with each found view in turn, and the first match runs; a view that
        // matches no branch does nothing.
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.accountLoginFragmentRlPwdHint) -> setPwdHint()
            requireView().findViewById<AppCompatButton>(R.id.accountLoginFragmentBtnLogin) -> {
                // Password mode sends 3 and code mode sends 2; the same checkPhone call with 1 is
                // used to request a code.
                val loginType = if (type == 1) 3 else 2
                val account = requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtAccount).text.toString().trim()
                // The account and the SMS code are trimmed, but the password is sent exactly as
                // typed, spaces included.
                val code = if (type == 1) requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtPwd).text.toString() else requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtCode).text.toString().trim()
                viewModel.checkPhone(loginType, account, code)
            }
            requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvForgetPwd) -> {
                startActivity(Intent(context, ForgetPwdActivity::class.java))
                withTransition()
            }
            requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvUserRegister) -> {
                startActivity(Intent(context, RegisterActivity::class.java))
                withTransition()
            }
            requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvPolicy) -> {
                val intent = Intent(context, PolicyActivity::class.java)
                // The privacy page is loaded from a web address, while the service terms at the
                // next branch come from a file bundled in the app's assets.
                intent.putExtra("webUrl", "http://www.trip-policy.example/privacy.html")
                intent.putExtra("webTitle", TextUtil.tvGetStr(requireContext(), R.string.group_trip_policy_b))
                startActivity(intent)
                withTransition()
            }
            requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvServer) -> {
                val intent = Intent(context, PolicyActivity::class.java)
                intent.putExtra("webUrl", "file:///android_asset/service_policy.html")
                intent.putExtra("webTitle", TextUtil.tvGetStr(requireContext(), R.string.group_trip_user_server_b))
                startActivity(intent)
                withTransition()
            }
            requireView().findViewById<AppCompatTextView>(R.id.accountLoginFragmentTvCode) -> {
                // While a countdown runs, taps on the code button are ignored. Otherwise the
                // keyboard opens on the code field and a code is requested for the trimmed phone,
                // with an empty second argument.
                if (canSendCode) {
                    showSoftInputFromWindow(requireActivity(), requireView().findViewById(R.id.accountLoginFragmentEtCode))
                    viewModel.checkPhone(1, requireView().findViewById<BaseEditText>(R.id.accountLoginFragmentEtAccount).text.toString().trim(), "")
                }
            }
            requireView().findViewById<LinearLayout>(R.id.accountLoginFragmentRlPolicy) -> setAgree()
            requireView().findViewById<AppCompatImageView>(R.id.accountLoginFragmentIvWechatLogin) -> {
                // Returns early with a toast when WeChat is not installed, so no request is sent.
                if (!TripApplication.iwxapi!!.isWXAppInstalled) {
                    showToast("您还未安装微信客户端！")
                    return
                }
                // send oauth request
                val req = SendAuth.Req()
                // "snsapi_userinfo" asks WeChat's OAuth for the user's profile as well as the
                // login itself.
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                TripApplication.iwxapi?.sendReq(req)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending countdown tick, since a tick after the view is gone would call
        // requireView and throw IllegalStateException.
        sendCodeHandler.removeCallbacks(sendCodeRun)
    }

    override fun getLayoutId(): Int {
        return R.layout.accountloginfragment
    }
}
