/*
 * Validates password and account-cancellation form input, sends the matching request through OkGo
 * with the shared head headers, and publishes each reply in one of three LiveData fields that the
 * screen observes. checkPwd and checkPhoneAndCode are the entry points. Each stops at the first
 * failed check with a toast, and otherwise picks a request. isChangePwd steers checkPwd between
 * the change and set endpoints, so it must be set before checkPwd runs. Every request callback
 * follows one pattern: a null success response posts an empty BaseResponse, and otherwise the body
 * goes through upDataToken with two posting callbacks.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.TextUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class UpdatePwdViewModel(context: Application) :
    AllViewModel<BaseRepository>(context) {

    /**
     * Receives replies from both changePwd and changePwdNotOldPwd, so this field alone does not
     * tell which endpoint answered; isChangePwd does.
     */
    val changePwdData = MutableLiveData<BaseResponse<String>>()
    val existPwdData = MutableLiveData<BaseResponse<Boolean>>()
    /**
     * Shares its name with the cancelAccount method; inside the request callbacks the bare name
     * refers to this property.
     */
    val cancelAccount = MutableLiveData<BaseResponse<String>>()
    /**
     * When true, checkPwd demands an old password and calls changePwd; when false, the old
     * password is ignored and changePwdNotOldPwd sets a new one.
     */
    var isChangePwd = false   // 是否是修改密码，忘记密码

    /**
     *  检查密码
     *  @param oldPwd  旧密码
     *  @param newPwd  新密码
     *  @param newPwdSure  确认新密码
     */
    fun checkPwd(oldPwd: String, newPwd: String, newPwdSure: String) {
        // Checks run in field order and return at the first failure, so only one toast appears;
        // e.g. an empty new password with a filled confirmation shows please_input_new_pwd.
        if (oldPwd == "" && isChangePwd) {
            showToast(R.string.please_input_old_pwd)
            return
        }
        if (newPwd == "") {
            showToast(R.string.please_input_new_pwd)
            return
        }
        // A true result from TextUtil.checkPwd rejects the password; it is tested before the
        // confirmation fields, so a bad format is reported before a missing or mismatched
        // confirmation.
        if (TextUtil.checkPwd(newPwd)) {
            showToast(R.string.pwd_create_error)
            return
        }
        if (newPwdSure == "") {
            showToast(R.string.please_input_pwd_again)
            return
        }
        if (newPwd != newPwdSure) {
            showToast(R.string.input_pwd_no_same)
            return
        }
        if (isChangePwd) {
            // Only this branch sends the old password; getRequestBody turns the map into the body
            // of the change request.
            val map = HashMap<String, Any>()
            map["oldPwd"] = oldPwd
            map["newPwd"] = newPwd
            changePwd(map)
        } else {
            changePwdNotOldPwd(newPwd)
        }
    }


    /**
     * state 1 requests an SMS code and needs only a valid phone; state 2 also validates the code
     * and cancels the account; any other state passes the phone checks and then does nothing.
     */
    fun checkPhoneAndCode( state: Int,phone: String,code: String) {
        if (phone == "") {
            showToast(R.string.please_input_phone)
            return
        }
        // Only a lower bound on length: a 10-character phone is rejected, while 11 or more
        // characters pass.
        if (phone.length < 11) {
            showToast(R.string.input_phone_error)
            return
        }
        // Built before the branch but used only by state 2.
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["code"] = code
        when (state) {
            1 -> {
                getSmsVerificationCode(phone)
            }
            2 -> {
                if (code == "") {
                    showToast(R.string.please_input_code)
                    return
                }
                // As with the phone, only shorter codes are rejected; e.g. a 5-character code
                // shows input_code_error, while 6 or more pass.
                if (code.length < 6) {
                    showToast(R.string.input_code_error)
                    return
                }
                cancelAccount(map)
            }
        }
    }


    /**
     *  修改密码 (修改)
     *  @param map 旧密码 oldPwd 与新密码 newPwd
     */
    private fun changePwd(map: HashMap<String, Any>) {
        // Sent as PUT with caching off, so each attempt goes to the server.
        globalScopeAsync {
            OkGo.put<BaseResponse<String>>("https://service.example/api/platform/member/resetPwdOnLine")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response == null) {
                            // An empty BaseResponse is posted so observers still get a reply when
                            // no response object arrives.
                            changePwdData.postValue(BaseResponse())
                        } else {
                            upDataToken(response.body().code, {
                                changePwdData.postValue(response.body())
                            }, {
                                // In the second callback a code of "401" is replaced with
                                // "401_500" before posting, so observers see a different code than
                                // the server sent.
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                changePwdData.postValue(response.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // The error body is posted unchanged, after the superclass handler runs.
                        changePwdData.postValue(response.body())
                    }
                })
        }
    }

    /**
     *  修改密码(设置密码)
     *  @param newPwd 新密码
     */
    private fun changePwdNotOldPwd(newPwd: String) {
        globalScopeAsync {
            val url = "https://service.example/api/platform/member/setPwd"
            // Unlike changePwd, the new password goes as a parameter named newPassword and no old
            // password is sent.
            OkGo.put<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params("newPassword", newPwd)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response == null) {
                            changePwdData.postValue(BaseResponse())
                        } else {
                            upDataToken(response.body().code, {
                                changePwdData.postValue(response.body())
                            }, {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                changePwdData.postValue(response.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        changePwdData.postValue(response.body())
                    }
                })
        }
    }

    /**
     *  判断是否设有有密码
     */
    fun existPwd() {
        globalScopeAsync {
            // The Boolean reply is posted to existPwdData with the same null and upDataToken
            // handling as the password requests.
            OkGo.get<BaseResponse<Boolean>>("https://service.example/api/platform/member/pwdExistFlag")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<Boolean>>() {
                    override fun onSuccess(response: Response<BaseResponse<Boolean>>?) {
                        if (response == null) {
                            existPwdData.postValue(BaseResponse())
                        } else {
                            upDataToken(response.body().code, {
                                existPwdData.postValue(response.body())
                            }, {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                existPwdData.postValue(response.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<Boolean>>) {
                        super.onError(response)
                        existPwdData.postValue(response.body())
                    }
                })
        }
    }

    /**
     *  注销账户
     *  @param map  手机号 phone 与验证码 code
     */

    fun cancelAccount(map: HashMap<String, String>){
        // When called directly, the phone and code checks in checkPhoneAndCode are not applied.
        globalScopeAsync {

      OkGo.delete<BaseResponse<String>>("https://service.example/api/platform/member/logoff")
            .cacheMode(CacheMode.NO_CACHE)
            .headers(head)
            .params(map)
            .isSpliceUrl(true)
            .upRequestBody(getRequestBody(null))
       .execute(object : JsonCallback<BaseResponse<String>>() {
           override fun onSuccess(response: Response<BaseResponse<String>>?) {
               if (response == null) {
                   cancelAccount.postValue(BaseResponse())
               } else {
                   upDataToken(response.body().code, {
                       cancelAccount.postValue(response.body())
                   }, {
                       if (response.body().code == "401") {
                           response.body().code = "401_500"
                       }
                       // Posts to the cancelAccount property, with the same 401 rewrite as the
                       // other requests.
                       cancelAccount.postValue(response.body())
                   })
               }
           }
           override fun onError(response: Response<BaseResponse<String>>) {
               super.onError(response)
               cancelAccount.postValue(response.body())
           }
       })
        }
    }
}
