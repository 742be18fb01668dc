/*
 * Login-side view model. checkPhone validates input and routes to SMS-code sending or to
 * loginByCode, which, like WeChat login, goes through login. login posts to the auth endpoint,
 * saves any returned tokens with saveToken, and publishes the bean on the LiveData the caller
 * chose. bindWxToAccount and obtainUserDetails are authenticated calls: they send head and pass
 * each response code through upDataToken. Observers then receive either the original body or one
 * whose code was rewritten to "401_500" after a failed token refresh.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.bean.UserDetailBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.SPHelper
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class LoginViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    //账号登录结果
    val loginCodeData = MutableLiveData<LoginCodeBean?>()
    //微信登录结果
    val wxLoginData = MutableLiveData<LoginCodeBean?>()
    //绑定微信结果
    val wxBindData = MutableLiveData<BaseResponse<String>?>()
    //当前登录用户信息
    val getUserDetailMeData = MutableLiveData<BaseResponse<UserDetailBean>?>()

    /**
     * type 1：获取登录验证码；2：验证码登录；3：密码登录
     */
    fun checkPhone(type: Int, phone: String, codeOrPwd: String) {
        checkPhone(phone) {
            // Runs inside the block given to the inherited checkPhone(phone) overload; a type
            // other than 1, 2 or 3 does nothing.
            when (type) {
                1 -> getSmsVerificationCode(phone)
                // Example: "" shows please_input_code, "12345" shows input_code_error, and
                // "123456" logs in with auth_type sms_code. Codes longer than six characters also
                // pass.
                2 -> if (codeOrPwd == "") {
                    showToast(R.string.please_input_code)
                } else if (codeOrPwd.length < 6) {
                    showToast(R.string.input_code_error)
                } else {
                    loginByCode(phone, codeOrPwd, "sms_code")
                }
                3 -> if (codeOrPwd == "") {
                    // For password login only emptiness is checked; length and content are left to
                    // the server.
                    showToast(R.string.please_input_pwd)
                } else {
                    loginByCode(phone, codeOrPwd, "username_password")
                }
            }
        }
    }

    //登录，成功后保存token
    private fun loginByCode(phone: String, pwd: String, authType: String) {
        val params = mutableMapOf<String, String>()
        params["user_type"] = "member"
        params["username"] = phone
        params["password"] = pwd
        params["auth_type"] = authType
        // The callback runs only when a token was actually saved, so the phone, and the password
        // only for password login, are stored after a successful login.
        login(params, loginCodeData) {
            SPHelper.put("userLoginPhone", phone)
            if (authType == "username_password") {
                SPHelper.put("userLoginPwd", pwd)
            }
        }
    }

    /**
     * 微信授权后的code登录；微信未绑定账号时返回的token为空
     */
    fun doWechatLogin(userType: String, code: String) {
        val params = mutableMapOf<String, String>()
        params["user_type"] = userType
        params["code"] = code
        params["auth_type"] = "wx_open_platform"
        // Nothing extra is stored here; an unbound WeChat account comes back with an empty token
        // and is still posted to wxLoginData for the screen to handle.
        login(params, wxLoginData) {}
    }

    /**
     * uaa/login：拿到token时保存，再把结果交给对应的LiveData
     */
    private fun login(params: MutableMap<String, String>, result: MutableLiveData<LoginCodeBean?>, onToken: () -> Unit) {
        // A non-null value shows the dialog; "" shows it with no text.
        loadingDialogState.postValue("")
        // This adds to the caller's map itself rather than to a copy.
        params["grant_type"] = "password"
        globalScopeAsync {
            // isSpliceUrl(true) sends the params in the query string; the body is only "{}".
            OkGo.post<LoginCodeBean>("https://wx.company.example/api/uaa/login")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<LoginCodeBean>() {
                    override fun onError(response: Response<LoginCodeBean>) {
                        super.onError(response)
                        // body() may be null here, so observers must accept a null value.
                        result.postValue(response.body())
                    }

                    override fun onSuccess(e: Response<LoginCodeBean>?) {
                        e?.let {
                            val bean = it.body()
                            // The bean is posted even when it carries no token; only tokens that
                            // are present get saved.
                            if (bean != null && bean.access_token != "") {
                                saveToken(bean)
                                onToken()
                            }
                            result.postValue(bean)
                        } ?: result.postValue(LoginCodeBean())
                    }
                })
        }
    }

    /**
     * 把微信授权code绑定到刚登录的账号
     */
    fun bindWxToAccount(code: String) {
        loadingDialogState.postValue("")
        globalScopeAsync {
            // The WeChat code is sent as a path segment; head supplies the currently stored token.
            OkGo.post<BaseResponse<String>>("https://wx.company.example/api/platform/member/socialBind/wx_open_platform/$code")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        wxBindData.postValue(response.body())
                    }

                    override fun onSuccess(e: Response<BaseResponse<String>>?) {
                        e?.let {
                            // Non-401 codes post the body unchanged. On 401 with a successful
                            // refresh, the body still carrying 401 is posted so the screen can
                            // retry. When the refresh fails, the code becomes "401_500" so
                            // observers can tell an expired session from a plain 401.
                            upDataToken(it.body().code, {
                                wxBindData.postValue(it.body())
                            }, {
                                if (it.body().code == "401") {
                                    it.body().code = "401_500"
                                }
                                wxBindData.postValue(it.body())
                            })
                        } ?: wxBindData.postValue(BaseResponse())
                    }
                })
        }
    }

    /**
     * 获取当前登录用户信息
     */
    fun obtainUserDetails() {
        // Unlike the login calls, no loading dialog is shown here.
        globalScopeAsync {
            OkGo.get<BaseResponse<UserDetailBean>>("https://wx.company.example/api/platform/member/getCurrentUser")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .execute(object : JsonCallback<BaseResponse<UserDetailBean>>() {
                    override fun onError(response: Response<BaseResponse<UserDetailBean>>) {
                        super.onError(response)
                        // This falls back to an empty BaseResponse, so this LiveData never
                        // receives null from errors, unlike wxBindData.
                        getUserDetailMeData.postValue(response.body() ?: BaseResponse())
                    }

                    override fun onSuccess(e: Response<BaseResponse<UserDetailBean>>?) {
                        e?.let {
                            upDataToken(it.body().code, {
                                getUserDetailMeData.postValue(it.body())
                            }, {
                                if (it.body().code == "401") {
                                    it.body().code = "401_500"
                                }
                                getUserDetailMeData.postValue(it.body())
                            })
                        } ?: getUserDetailMeData.postValue(BaseResponse())
                    }
                })
        }
    }
}
