/*
 * Drives staff self-registration and the company lookup that goes with it. The UI calls
 * checkPhoneSmsRegister, getCompanyListByName and checkPhonePwd, and each network result is pushed
 * into one of three MutableLiveData fields for the UI to observe. Registration runs as a chain:
 * checkPhonePwd validates the form, registerUser posts it, and on a non-null response a login
 * request follows with the same phone and password. A successful login stores its tokens through
 * SPHelper before the registration result is posted.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.CompanyInfoBean
import com.android.groupsharetrip.bean.LoginCodeBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import java.net.URLEncoder

class RegisterViewModel (context: Application) : AllViewModel<BaseRepository>(context) {

    //定义关注的字段
    val registerUserData=MutableLiveData<BaseResponse<String>>()
    /**
     * Receives the outcome of the SMS code request; a null success response becomes an empty
     * BaseResponse so observers still get a value.
     */
    val getSmsVerificationCodeRegisterData=MutableLiveData<BaseResponse<String>>()
    /**
     * Receives the company search result and follows the same null-to-empty rule as the SMS code
     * field.
     */
    val getCompanyListByNameData=MutableLiveData<BaseResponse<List<CompanyInfoBean>>>()


    //短信注册获取验证码
    private fun getSmsVerificationCodeRegister(phone:String){
        globalScopeAsync {
            // The phone number is appended as the last path segment, not as a query parameter.
            val url= "https://wx.company.example/api/platform/staff/register/"+phone
            OkGo.get<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(null)
                .execute(object :JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // Whatever body the error response carries is posted as is, so observers
                        // of this field must handle a missing or partial body.
                        getSmsVerificationCodeRegisterData.postValue(response.body())
                    }

                    override fun onSuccess(e: Response<BaseResponse<String>>?) {
                        e?.let {
                            getSmsVerificationCodeRegisterData.postValue(it.body())
                        }?:let{
                            getSmsVerificationCodeRegisterData.postValue(BaseResponse<String>())
                        }
                    }
                })
        }
    }
    //注册用户
    private fun registerUser(phone:String,code:String,requestBody:HashMap<String,Any>){
        // Phone and code travel in the query string, while the form map built by checkPhonePwd
        // goes in the body through getRequestBody.
        val url= "https://wx.company.example/api/platform/staff/saveToOpenRegistration?phone="+phone+"&code="+code
        globalScopeAsync {
            OkGo.post<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .upRequestBody(getRequestBody(requestBody))
                .execute(object :JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        registerUserData.postValue(response.body())
                    }

                    override fun onSuccess(e: Response<BaseResponse<String>>?) {
                        e?.let{
                            val body=it.body()
                            // Copying into a fresh bean leaves the parsed body untouched when data
                            // is overwritten after login; if the body is null, the bean keeps its
                            // defaults.
                            var bean=BaseResponse<String>()
                            body?.let {
                                bean.code=it.code
                                bean.msg=it.msg
                                bean.success=it.success
                                bean.data=it.data
                            }
                            // checkPhonePwd always puts "password" into the map, so this reads
                            // back the password the user typed.
                            val pwd=requestBody["password"].toString()
                            //注册成功之后，请求登录
                            val params = mutableMapOf<String, String>()
                            params["grant_type"] = "password"
                            params["user_type"] = "member"
                            params["username"] = phone
                            params["password"] = pwd
                            params["auth_type"] = "username_password"
                            val loginUrl= "https://wx.company.example/api/uaa/login"
                            // isSpliceUrl(true) makes OkGo append the login params to the URL, and
                            // the POST body comes from getRequestBody(null).
                            OkGo.post<LoginCodeBean>(loginUrl)
                                .cacheMode(CacheMode.NO_CACHE)
                                .params(params)
                                .isSpliceUrl(true)
                                .upRequestBody(getRequestBody(null))
                                .execute(object :JsonCallback<LoginCodeBean>(){
                                    override fun onError(response: Response<LoginCodeBean>) {
                                        super.onError(response)
                                        // A failed login still posts the registration result, so
                                        // the UI learns the outcome of registering even when the
                                        // automatic login fails.
                                        registerUserData.postValue(bean)
                                    }

                                    override fun onSuccess(e: Response<LoginCodeBean>?) {
                                        e?.let {
                                            val pwd=params["password"]
                                            val user=params["username"]
                                            // Tokens and the phone are saved only when
                                            // access_token is non-empty.
                                            if (it.body().access_token!=""){
                                                SPHelper.put("userLoginPhone",user)
                                                SPHelper.put("accessToken", it.body().access_token)
                                                SPHelper.put("refreshToken", it.body().refresh_token)
                                                SPHelper.put("tokenType", it.body().token_type)
                                            }
                                            // The password is stored only when it and the token
                                            // are both non-empty; for example, pwd "abc12345" with
                                            // an empty token stores nothing.
                                            if (pwd!="" && it.body().access_token!=""){
                                                SPHelper.put("userLoginPwd", pwd)
                                            }
                                            val loginBean = it.body()
                                            if (loginBean != null && loginBean.access_token != "") {
                                                // data is replaced with this fixed string only when
                                                // login returned a non-empty token, which lets
                                                // observers tell a completed login apart from
                                                // registration alone.
                                                bean.data="2020"
                                            }

                                            registerUserData.postValue(bean)

                                        }?:let {
                                            registerUserData.postValue(bean)
                                        }
                                    }
                                })
                        }?:let {
                            // A null registration response posts an empty bean, and no login is
                            // attempted.
                            registerUserData.postValue(BaseResponse<String>())
                        }

                    }
                })
        }
    }
    //注册
    fun checkPhonePwd(phone: String,code:String, pwd:String,pwdSure:String, enterpriseId:String){
        // Checks run top to bottom, and the first failure shows its toast and stops. For example,
        // a company set with phone "1380013" (7 characters) shows input_phone_error, and the code
        // is never checked.
        if (enterpriseId=="")
        {
            showToast(R.string.please_input_company)
        }
        else if(phone==""){
            showToast(R.string.please_input_phone)
        }else if(phone.length<11){
            // Only the minimum length is checked, so a number longer than 11 characters passes
            // this step.
            showToast(R.string.input_phone_error)
        }else if(code==""){
            showToast(R.string.please_input_code)
        }else if(code.length<6){
            showToast(R.string.input_code_error)
        }else if(pwd==""){
            showToast(R.string.please_input_pwd)
        }else if(TextUtil.checkPwd(pwd)){
            showToast(R.string.pwd_create_error)
        }else if(pwdSure==""){
            showToast(R.string.please_input_pwd_again)
        }else if(pwd!=pwdSure){
            showToast(R.string.input_pwd_no_same)
        }else{
            // The request is sent only after every check above passes.
            val requestBody=HashMap<String,Any>()
            requestBody["enterpriseId"] = enterpriseId
            requestBody["password"] = pwd
            requestBody["phone"] = phone
            registerUser(phone,code,requestBody)
        }
    }

    //验证手机号获取验证码
    fun checkPhoneSmsRegister(phone: String){
        checkPhone(phone){
            // checkPhone receives this request as a callback and decides whether it runs.
            getSmsVerificationCodeRegister(phone)
        }
    }

    //根据公司名称查询公司列表
     fun getCompanyListByName(name:String){
        globalScopeAsync {
            // The name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in the
            // query; "A B" becomes "A+B".
            val url= "https://wx.company.example/api/platform/enterprise/getListByName?name="+URLEncoder.encode(name, "UTF-8")
            OkGo.get<BaseResponse<List<CompanyInfoBean>>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<List<CompanyInfoBean>>>(){
                    override fun onError(response: Response<BaseResponse<List<CompanyInfoBean>>>) {
                        super.onError(response)
                        // As in the SMS code request, the error body is posted unchanged.
                        getCompanyListByNameData.postValue(response.body())
                    }
                    override fun onSuccess(e: Response<BaseResponse<List<CompanyInfoBean>>>?) {
                        e?.let {
                            getCompanyListByNameData.postValue(it.body())
                        }?:let {
                            getCompanyListByNameData.postValue(BaseResponse<List<CompanyInfoBean>>())
                        }
                    }
                })
        }
    }
}
