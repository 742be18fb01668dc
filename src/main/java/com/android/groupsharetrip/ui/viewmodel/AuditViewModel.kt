/*
 * Sends an approve or reject decision with a reason for an order and publishes the server's reply
 * through the single putAuditData LiveData. Both methods check the reason, signal loading, then
 * send a PUT with isConsent and reason for the given id. Every callback branch clears the loading
 * signal before posting a result. Both methods post to the same LiveData, so a value does not show
 * which request produced it.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

//审核
class AuditViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    //审批信息
    val putAuditData: MutableLiveData<BaseResponse<String>> = MutableLiveData()

    //提交申请审核信息
    fun checkAuditReason(id: String, reason: String, auditIsPass: Boolean, needReason: Boolean) {
        // A reason is demanded only when needReason is true; otherwise an empty reason is sent
        // unchanged.
        if (needReason) {
            // Only the exact empty string is rejected, so a reason made of spaces still goes
            // through.
            if (reason == "") {
                showToast(R.string.please_input_audit_reasons)
                return
            }
        }
        // The request is built inside globalScopeAsync, so LiveData updates use postValue, which
        // may be called off the main thread.
        globalScopeAsync {
            //显示进度加载框
            loadingDialogState.postValue("")
            val params: MutableMap<String, String> = HashMap()
            // The Boolean becomes text, for example "true" to approve and "false" to reject.
            params["isConsent"] = auditIsPass.toString()
            params["reason"] = reason
            // isSpliceUrl(true) makes OkGo put the params into the URL query even though a request
            // body is also uploaded.
            OkGo.put<BaseResponse<String>>("https://api.tripshare.example/api/order/order/audit/$id").cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // On error the body can be null, so observers of putAuditData must accept
                        // a null value.
                        val body = response.body()
                        loadingDialogState.postValue(null)
                        putAuditData.postValue(body)
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        // If the response itself is null, an empty BaseResponse is posted so
                        // observers still get a value and the loading state is cleared.
                        response?.let { res ->
                            upDataToken(
                                res.body().code,
                                {
                                    loadingDialogState.postValue(null)
                                    putAuditData.postValue(res.body())
                                },
                                {
                                    // Only this second lambda rewrites the code, so a body seen
                                    // here with "401" reaches observers as "401_500".
                                    if (res.body().code == "401") {
                                        // The body object is changed in place, and that same
                                        // object is posted below.
                                        res.body().code = "401_500"
                                    }
                                    loadingDialogState.postValue(null)
                                    putAuditData.postValue(res.body())
                                }
                            )
                        } ?: run {
                            loadingDialogState.postValue(null)
                            putAuditData.postValue(BaseResponse<String>())
                        }
                    }

                })
        }
    }

    //提交预支付审核信息
    fun checkPayAuditReason(id: String, reason: String, auditIsPass: Boolean) {
        // Unlike checkAuditReason, this method always requires a non-empty reason.
        if (reason == "") {
            showToast(R.string.please_input_audit_reasons)
            return
        }

        globalScopeAsync {
            //显示进度加载框
            loadingDialogState.postValue("")
            val params: MutableMap<String, String> = HashMap()
            params["isConsent"] = auditIsPass.toString()
            params["reason"] = reason
            // Same request shape as the audit call but for the beforePay path, and results land in
            // the same putAuditData.
            OkGo.put<BaseResponse<String>>("https://api.tripshare.example/api/order/order/beforePay/$id").cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        loadingDialogState.postValue(null)
                        putAuditData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let { res ->
                            upDataToken(
                                res.body().code,
                                {
                                    loadingDialogState.postValue(null)
                                    putAuditData.postValue(res.body())
                                },
                                {
                                    // Same rewrite as in checkAuditReason, so both paths report
                                    // this case with "401_500".
                                    if (res.body().code == "401") {
                                        res.body().code = "401_500"
                                    }
                                    loadingDialogState.postValue(null)
                                    putAuditData.postValue(res.body())
                                }
                            )
                        } ?: run {
                            loadingDialogState.postValue(null)
                            putAuditData.postValue(BaseResponse<String>())
                        }
                    }

                })
        }
    }

}
