/*
 * Drives an electronic-visa signing flow and identity certification over HTTP with OkGo,
 * publishing each server reply through a LiveData field. Signing is two chained requests: a PUT
 * that binds a bank card to the visa, then a POST that signs it, sent from that PUT's callback.
 * Certification is a POST that fetches an address and a separate GET that reads the status. Every
 * request runs inside globalScopeAsync with the shared head headers and CacheMode.NO_CACHE, and
 * callbacks publish with postValue, so observers receive results on the main thread.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class EVisaDetailViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Receives the body of the certification-address request, or null when the success callback
     * gets no response.
     */
    val getCertificationUrlData: MutableLiveData<BaseResponse<String>> = MutableLiveData() //获取认证地址


    /**
     * Receives the status reply: both upDataToken branches post here, and a success callback
     * without a response posts an empty BaseResponse rather than null.
     */
    val getCertStatusData: MutableLiveData<BaseResponse<String>> = MutableLiveData() //认证状态


    /**
     * Receives the sign reply, or null when the success callback gets no response or an error
     * carries no body.
     */
    val eVisaSignData: MutableLiveData<BaseResponse<String>> = MutableLiveData() //签电子签证结果

    //签电子签证
    //eVisaId 电子签证ID
    fun eVisaSign(eVisaId: String,bankCardId:String) {
        // The loading state is set before the bank-card lock starts and is reset with null only
        // inside the sign callbacks, so it covers both requests.
        loadingDialogState.postValue("")
        val map = HashMap<String, String>()
        // With isSpliceUrl(true) below, OkGo appends these params to the URL as a query string,
        // because the body itself is set through upRequestBody.
        map["redirect_url"] = "http://www.trip-service.example/esignReturn"

        // The sign request is sent only from inside the lock callback, so signing always follows
        // the bank-card lock. The lock's result is ignored here: both upDataToken branches and a
        // failed lock invoke the callback.
        eVisaLockBankCard(eVisaId, bankCardId, {

            globalScopeAsync {
                OkGo.post<BaseResponse<String>>("https://wx.trip-service.example/api/pact/pactStaff/sign/" + eVisaId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers(head)
                    .params(map)
                    .isSpliceUrl(true)
                    .upRequestBody(getRequestBody(null))
                    .execute(object :
                        JsonCallback<BaseResponse<String>>() {

                        // On error the raw body, which may be null, is posted as is after the
                        // loading state is cleared.
                        override fun onError(response: Response<BaseResponse<String>>) {
                            super.onError(response)
                            loadingDialogState.postValue(null)
                            eVisaSignData.postValue(response.body())
                        }

                        override fun onSuccess(response: Response<BaseResponse<String>>?) {
                            response?.let {
                                val bean: BaseResponse<String> = it.body()
                                loadingDialogState.postValue(null)
                                eVisaSignData.postValue(bean)
                            } ?: run {

                                loadingDialogState.postValue(null)
                                eVisaSignData.postValue(null)

                            }
                        }
                    })
            }

        })
    }


    /**
     * 锁定电子签证银行卡
     *
     * @param eVisaId 电子签证ID
     * @param bankCardId 银行卡ID
     * @param s 回调
     */

    fun eVisaLockBankCard(eVisaId: String, bankCardId:String, s: (BaseResponse<String>) -> Unit) {
        // Appends eVisaId and bankCardId as two path segments, so ids "7" and "12" give a path
        // ending in modifyBank/7/12.
        globalScopeAsync {
            OkGo.put<BaseResponse<String>>("https://wx.trip-service.example/api/pact/pactStaff/modifyBank/" + eVisaId + "/" + bankCardId)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object :
                    JsonCallback<BaseResponse<String>>() {

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // An error without a body still calls s, with a freshly built empty
                        // BaseResponse, so the caller's lambda gets a non-null value on this path.
                        val bean: BaseResponse<String>? = response.body()
                        s.invoke(bean ?: BaseResponse())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            // The reply code goes to upDataToken, which runs either the success or
                            // the failed lambda; both hand the body on to s.
                            upDataToken(
                                it.body().code,
                                success = {
                                    val bean: BaseResponse<String> = it.body()
                                    s.invoke(bean)
                                },
                                failed = {
                                    if (it.body().code == "401") {
                                        // Only code "401" is rewritten in place, so a reply of
                                        // "401" reaches s as "401_500" while a code such as "500"
                                        // passes through unchanged.
                                        it.body().code = "401_500"
                                    }
                                    s.invoke(it.body())
                                }
                            )
                        } ?: run {

                            BaseResponse<String>()

                        }
                    }
                })
        }
    }
    //获取认证地址
    fun getCertificationUrl() {
        loadingDialogState.postValue("")
        val map = HashMap<String, String>()
        // The same query-string splicing as the sign request, here under the key return_url.
        map["return_url"] = "http://www.trip-service.example/esignReturn"

        globalScopeAsync {
            OkGo.post<BaseResponse<String>>("https://wx.trip-service.example/api/platform/member/authentication")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(map)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object :
                    JsonCallback<BaseResponse<String>>() {

                    // Error and success paths both clear the loading state before posting the
                    // body.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        loadingDialogState.postValue(null)
                        getCertificationUrlData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            val bean: BaseResponse<String> = it.body()
                            loadingDialogState.postValue(null)
                            getCertificationUrlData.postValue(bean)
                        } ?: run {

                            loadingDialogState.postValue(null)
                            getCertificationUrlData.postValue(null)

                        }
                    }
                })
        }
    }
    //获取认证状态
    fun getAuthenticationCallBack() {

        // Sets the loading state, then requests the status with no parameters and no request body.
        loadingDialogState.postValue("")

        globalScopeAsync {
            OkGo.get<BaseResponse<String>>("https://wx.trip-service.example/api/platform/member/authentication/callBack")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object :
                    JsonCallback<BaseResponse<String>>() {

                    // Error bodies are posted without passing through upDataToken or the 401
                    // rewrite, and may be null.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        getCertStatusData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            upDataToken(
                                it.body().code,
                                success = {
                                    val bean: BaseResponse<String> = it.body()
                                    getCertStatusData.postValue(bean)
                                },
                                failed = {
                                    if (it.body().code == "401") {
                                        // The same rewrite as in eVisaLockBankCard: "401" becomes
                                        // "401_500" before the body is posted.
                                        it.body().code = "401_500"
                                    }
                                    getCertStatusData.postValue(it.body())
                                }
                            )
                        } ?: run {
                            // A missing response posts an empty BaseResponse instead of null, so
                            // observers of this field get a non-null value on this path.
                            getCertStatusData.postValue(BaseResponse<String>())


                        }
                    }
                })
        }
    }


}
