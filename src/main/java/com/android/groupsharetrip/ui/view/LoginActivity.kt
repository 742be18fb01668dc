/*
 * Runs the login screen: SMS-code login, password login and WeChat authorization all go through
 * LoginViewModel, and LiveData observers react to each server response. Button clicks start
 * requests, while the WeChat code comes back as an EventBus map. A successful login fetches user
 * details, which store the phone and account in preferences, set up push with the phone as alias,
 * open MainActivity and close every activity. If WeChat login returns no token, the login button
 * is relabelled; a later account login then binds the stored WeChat code before fetching details.
 * loginMode, the countdown fields and the "WeChatCode" preference carry state between these steps.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.service.jpush.TagAliasOperatorHelper
import com.android.groupsharetrip.ui.viewmodel.LoginViewModel
import com.android.groupsharetrip.util.ActivityManagers
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils

import java.util.HashMap

import kotlinx.android.synthetic.main.loginactivity.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is its own click listener, so every button goes through the single onClick
 * dispatch.
 */
class LoginActivity: BaseLifeCycleActivity<LoginViewModel>(), View.OnClickListener{

    override fun getLayoutId(): Int{
        return R.layout.loginactivity
    }

    /**
     * Starts false and is changed only by setAgree, which also enables or disables the login
     * button.
     */
    private var isAgree = false
    /**
     * Holds 1 for the code form or 2 for the password form, as set by setLoginMode; the login
     * click reads it to pick the input field and the type number.
     */
    private var loginMode = 1

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        loginActivityTvCodeBtn.setOnClickListener(this)
        loginActivityTvAccountBtn.setOnClickListener(this)
        accountLoginFragmentRlPwdHint.setOnClickListener(this)
        accountLoginFragmentBtnLogin.setOnClickListener(this)
        accountLoginFragmentRlPolicy.setOnClickListener(this)
        accountLoginFragmentTvPolicy.setOnClickListener(this)
        accountLoginFragmentTvServer.setOnClickListener(this)
        accountLoginFragmentTvForgetPwd.setOnClickListener(this)
        accountLoginFragmentTvUserRegister.setOnClickListener(this)
        accountLoginFragmentTvCode.setOnClickListener(this)
        accountLoginFragmentIvWechatLogin.setOnClickListener(this)
    }

    /**
     * Is false while the countdown runs, so taps on the code button are ignored until the
     * countdown reaches zero.
     */
    private var canSendCode = true
    /**
     * Counts down from 60, one step per run: the text shows 60, 59 … 1, and the run that finds 0
     * re-enables sending.
     */
    private var sendCodeCountDownTime:Int = 60
    private val sendCodeHandler:Handler = Handler()
    private val sendCodeRun = object : Runnable {
        override fun run() {
            // At zero the loop ends: the button text is restored and no further run is posted.
            if (sendCodeCountDownTime == 0){
                canSendCode = true
                accountLoginFragmentTvCode.text = getString(R.string.get_code)
                sendCodeHandler.removeCallbacks(this)
            }else{
                canSendCode = false
                accountLoginFragmentTvCode.text = sendCodeCountDownTime.toString()
                sendCodeCountDownTime--
                sendCodeHandler.removeCallbacks(this)
                sendCodeHandler.postDelayed(this,1000)
            }
        }
    }

    /**
     * Matches the clicked view by identity against the synthetic view properties; views not listed
     * do nothing.
     */
    override fun onClick(v: View) {
        v.let {
            when(it){
                loginActivityTvCodeBtn->setLoginMode(1)
                loginActivityTvAccountBtn->setLoginMode(2)
                accountLoginFragmentRlPwdHint->setPwdHint()
                accountLoginFragmentBtnLogin->{
                    // Password mode sends type 3 with the untrimmed password, so its spaces are
                    // kept. Code mode sends type 2 with the trimmed code; the account is trimmed
                    // in both modes.
                    viewModel.checkPhone(if(loginMode==2) 3 else 2,
                            accountLoginFragmentEtAccount.text.toString().trim(),
                            if(loginMode==2) accountLoginFragmentEtPwd.text.toString() else accountLoginFragmentEtCode.text.toString().trim())

                }
                accountLoginFragmentTvForgetPwd->{
                    startActivity(Intent(this, ForgetPwdActivity::class.java))
                    withTransition()
                }
                accountLoginFragmentTvUserRegister->{
                    startActivity(Intent(this, RegisterActivity::class.java))
                    withTransition()
                }
                accountLoginFragmentTvPolicy->{
                    val intent = Intent(this, PolicyActivity::class.java)
                    intent.putExtra("webUrl","http://www.trip-company.example/privacy.html")
                    intent.putExtra("webTitle", TextUtil.tvGetStr(this,R.string.group_trip_policy_b))
                    startActivity(intent)
                    withTransition()
                }
                accountLoginFragmentTvServer->{
                    val intent = Intent(this, PolicyActivity::class.java)
                    intent.putExtra("webUrl","file:///android_asset/service_policy.html")
                    intent.putExtra("webTitle", TextUtil.tvGetStr(this,R.string.group_trip_user_server_b))
                    startActivity(intent)
                    withTransition()
                }
                accountLoginFragmentTvCode->{
                    // Hides the keyboard and requests a code with type 1 and an empty third
                    // argument; the countdown starts only when the response observer reports
                    // success.
                    if (canSendCode){
                        KeyboardUtils.hideSoftInput(accountLoginFragmentEtCode)
                        viewModel.checkPhone(1,accountLoginFragmentEtAccount.text.toString().trim(),  "")
                    }
                }
                accountLoginFragmentRlPolicy->setAgree()
                accountLoginFragmentIvWechatLogin->{
                    // Throws if the application's WeChat API object was never set.
                    val iwxapi = TripApplication.iwxapi!!
                    if (!iwxapi.isWXAppInstalled()){
                        showToast("您还未安装微信客户端！")
                        // Returns from the let block, so no auth request is sent when the client
                        // is missing.
                        return@let
                    }
                    // Asks for user-info scope; the resulting code arrives later through
                    // onMoonEvent.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test"
                    TripApplication.iwxapi?.sendReq(req)
                }
            }
        }
    }

    /**
     * Called only after user details load, so push is set up just before the alias is assigned.
     */
    private fun initJPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        TagAliasOperatorHelper.getInstance()
    }

    override fun initViewModel() {
        // Posting null to the dialog state is the pattern used here to dismiss loading before
        // handling each result.
        viewModel.loginCodeData.observe(this, {
            viewModel.loadingDialogState.postValue(null)
            loginResponseCheck(it)
        })
        viewModel.wxLoginData.observe(this, { response ->
            viewModel.loadingDialogState.postValue(null)
            response?.let {
                // An empty token means this WeChat account has no linked user. The new button text
                // is the exact string loginResponseCheck compares against to decide on binding.
                if (it.access_token == ""){
                    showToast("该微信未绑定账号，请先登录账号绑定")
                    accountLoginFragmentBtnLogin.text = "绑定微信"
                    return@let
                }
                // Clears the stored code so a later ordinary login does not attempt a bind.
                SPUtils.getInstance().put("WeChatCode", "")
                viewModel.obtainUserDetails()
            }
        })
        viewModel.getSmsVerificationCodeData.observe(this, { response ->
            response?.let {
                if (it.isSuccess()){
                    // Each successful send restarts the countdown at 60, removing any pending tick
                    // first.
                    sendCodeCountDownTime = 60
                    sendCodeHandler.removeCallbacks(sendCodeRun)
                    sendCodeHandler.post(sendCodeRun)
                }else showToast(it.msg)
            }
        })
        // A successful bind clears the stored code and continues to the user-details step, like a
        // normal login.
        viewModel.wxBindData.observe(this, { response ->
                viewModel.loadingDialogState.postValue(null)
                response?.let {
                    if (it.isSuccess()){
                        SPUtils.getInstance().put("WeChatCode", "")
                        viewModel.obtainUserDetails()
                    }else showToast(it.msg)
                }
        })
        // A null response requests the details again. Any failure, or success without data, marks
        // the alias as not bound and still opens MainActivity.
        viewModel.getUserDetailMeData.observe(this, { response ->
            response?.let {
                if (it.isSuccess()) {
                    it.data?.let { detailBean ->
                        SPHelper.put("userPhone", detailBean.phone)
                        // Without a current activity, MainActivity is not started and the alias
                        // flag is not set, but push is still initialized.
                        ActivityManagers.nowActivity?.let { ac ->
                            ac.startActivity(Intent(ac,MainActivity::class.java))
                            SPHelper.put("JPushAliasBanding",true)
                        }
                        //初始化极光推送
                        initJPush()
                        // The alias is the user's phone, tagged with a fixed sequence so the push
                        // callback can match the request.
                        JPushInterface.setAlias(TripApplication.context, Code.JPUSH_ALIAS_SEQUENCE, detailBean.phone)
                        SPHelper.put("Account",detailBean.account)
                        ActivityManagers.finishAllActivity()
                    } ?: run {
                        SPHelper.put("JPushAliasBanding",false)
                        // Closes the open activities before starting MainActivity, so the new
                        // screen is not closed with them.
                        finishAllActivity()
                        startActivity(Intent(this@LoginActivity,MainActivity::class.java))
                        withTransition()
                    }
                } else {
                    SPHelper.put("JPushAliasBanding",false)
                    finishAllActivity()
                    startActivity(Intent(this@LoginActivity,MainActivity::class.java))
                    withTransition()
                }
            }?:run {
                viewModel.obtainUserDetails()
            }
        })
    }

    /**
     * 登录返回验证
     */
    private fun loginResponseCheck(loginCodeBean: LoginCodeBean?){
        // A null response is ignored, and an empty token shows the server message. With a stored
        // WeChat code and the bind label showing, the login binds that code instead of loading
        // details directly.
        loginCodeBean?.let {
            if (it.access_token == ""){
                showToast(it.msg)
                return@let
            }
            var code = SPUtils.getInstance().getString("WeChatCode")
            if(code.isNotEmpty()){
                var buttonText = accountLoginFragmentBtnLogin.text.toString()
                if(buttonText.trim().equals("绑定微信")){
                    viewModel.bindWxToAccount(code)
                    return@let
                }
            }
            viewModel.obtainUserDetails()
        }
    }

    /**
     * Each tap flips agreement; disagreeing dims the login button to half alpha and disables it.
     */
    private fun setAgree(){
        isAgree = !isAgree
        accountLoginFragmentIvPolicy.setImageResource(if (isAgree) R.drawable.icon_agree_policy
        else R.drawable.icon_disagree_policy)
        accountLoginFragmentBtnLogin.alpha = if (isAgree) 1f else 0.5f
        accountLoginFragmentBtnLogin.isEnabled = isAgree
    }

    /**
     * Type 1 highlights the code tab, and any other value highlights the account tab. Visibility
     * uses exact checks, so a value other than 1 or 2 hides both forms.
     */
    private fun setLoginMode(type:Int){
        val isCodeChecked = type==1
        TextUtil.tvSetColor(loginActivityTvCodeBtn,if(isCodeChecked) R.color.colorPrimary else R.color.color666666)
        TextUtil.tvSetColor(loginActivityTvAccountBtn,if(!isCodeChecked) R.color.colorPrimary else R.color.color666666)
        loginActivityTvCodeBtn.typeface = Typeface.defaultFromStyle(if (isCodeChecked)Typeface.BOLD else Typeface.NORMAL)
        loginActivityTvAccountBtn.typeface = Typeface.defaultFromStyle(if (isCodeChecked)Typeface.NORMAL else Typeface.BOLD)
        loginActivityViewCode.setBackgroundColor(if (isCodeChecked) ColorUtils.getColor(R.color.colorPrimary) else ColorUtils.getColor(R.color.colorE3E3E3))
        loginActivityViewAccount.setBackgroundColor(if (isCodeChecked) ColorUtils.getColor(R.color.colorE3E3E3) else ColorUtils.getColor(R.color.colorPrimary))
        accountLoginFragmentRlCodeLogin.visibility = if (type==1) View.VISIBLE else View.GONE
        accountLoginFragmentRlPwdLogin.visibility = if (type==2) View.VISIBLE else View.GONE
        loginMode = type
    }

    /**
     * Starts true, so the password is masked. Each tap swaps between masking and plain text and
     * updates the matching icon.
     */
    private var isHintPwd = true
    private fun setPwdHint() {
        isHintPwd = !isHintPwd
        accountLoginFragmentIvPwdHint.setImageResource(if (isHintPwd) R.drawable.icon_pwd_hint
        else R.drawable.icon_pwd_show)
        accountLoginFragmentEtPwd.transformationMethod = if (isHintPwd) PasswordTransformationMethod.getInstance()
        else HideReturnsTransformationMethod.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no pending tick updates views after destruction; the stored
        // WeChat code is also cleared so it does not carry into the next login screen.
        sendCodeHandler.removeCallbacks(sendCodeRun)
        EventBusUtil.unregister(this)
        SPUtils.getInstance().put("WeChatCode", "")
    }

    /**
     * Runs on the posting thread and expects a map whose "WX_CODE" entry holds the authorization
     * code; a null map or a missing or empty code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false)
    fun onMoonEvent(hashMap: HashMap<String, String>?){
        hashMap?.let {
            var wxCode = it.get("WX_CODE")
            if (wxCode==null || wxCode==""){
                //当前微信登录失败
                return@let
            }
            //1.获取到微信传回的CODE,去后台校验
            viewModel.doWechatLogin("user", wxCode)
        }
    }

}
