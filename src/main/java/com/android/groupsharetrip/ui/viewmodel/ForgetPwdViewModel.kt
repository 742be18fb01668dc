/*
 * Validates the forgot-password form and, if every field passes, sends a PUT request to reset the
 * password, posting the reply to updatePwdData for observers. checkPhonePwd stops at the first
 * failed check, shows its string resource as a toast and sends nothing. Only when all checks pass
 * does it build the body and call updatePwd, which sends code and phone in the URL query and the
 * new password in the body.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.TextUtil

import androidx.lifecycle.MutableLiveData

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class ForgetPwdViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Gets the reply from each reset attempt, on success or error, through postValue, so it can be
     * set from a background callback.
     */
    val updatePwdData = MutableLiveData<BaseResponse<String>>()

    /**
     * 判断修改密码条件
     */
    fun checkPhonePwd(phone: String, code: String, pwd: String, pwdSure: String) {
        // Checks run in a fixed order and the first failure wins; for example, a 10-digit phone
        // with an empty code shows only input_phone_error.
        if (phone == "") {
            showToast(R.string.please_input_phone)
            return
        }

        // Only a minimum length is checked, so a 12-character or non-numeric phone passes.
        if (phone.length < 11) {
            showToast(R.string.input_phone_error)
            return
        }

        if (code == "") {
            showToast(R.string.please_input_code)
            return
        }

        if (code.length < 6) {
            showToast(R.string.input_code_error)
            return
        }

        if (pwd == "") {
            showToast(R.string.please_input_pwd)
            return
        }

        // A true result from TextUtil.checkPwd rejects the password.
        if (TextUtil.checkPwd(pwd)) {
            showToast(R.string.pwd_create_error)
            return
        }

        if (pwdSure == "") {
            showToast(R.string.please_input_pwd_again)
            return
        }

        if (pwd != pwdSure) {
            showToast(R.string.input_pwd_no_same)
            return
        }

        val requestBody = HashMap<String, Any>()
        requestBody.put("newPassword", pwd)
        requestBody.put("phone", phone)
        updatePwd(phone, code, requestBody)
    }

    /**
     * 修改密码
     */
    fun updatePwd(phone: String, code: String, requestBody: HashMap<String, Any>) {
        val header = HttpParams()
        header.put("code", code, true)
        header.put("phone", phone, true)
        globalScopeAsync {
            // PUT without header; the response is posted to updatePwdData
            val url = "https://app.example/api/platform/member/retPwd?code=${code}&phone=${phone}"
            OkGo.put<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .upRequestBody(getRequestBody(requestBody))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    // Failures are posted to the same LiveData as successes, so observers must
                    // tell them apart from the body.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        updatePwdData.postValue(response.body())
                    }

                    // A null response still posts an empty BaseResponse, so observers always
                    // receive a value.
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let { updatePwdData.postValue(it.body()) }
                            ?: updatePwdData.postValue(BaseResponse())
                    }
                })
        }
    }
}
