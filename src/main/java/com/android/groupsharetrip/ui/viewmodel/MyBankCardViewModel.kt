/*
 * Loads the current member's bank card list and deletes a card by id, each through an OkGo request
 * whose outcome is posted to a LiveData field that the UI observes. Both methods build their
 * request inside globalScopeAsync, send BaseViewModel.head as headers with caching disabled, and
 * route every callback into their own LiveData field. Results therefore arrive by observation, not
 * as return values. The two methods share no state except those headers, so they can be called in
 * any order.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.BankCarBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class MyBankCardViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Receives the list response, a possibly null body from the error callback, or an empty
     * BaseResponse when the success callback gets a null response.
     */
    val getBankCarListData = MutableLiveData<BaseResponse<List<BankCarBean>>>()
    val deleteBankCardData = MutableLiveData<BaseResponse<String>>()

    fun deleteBankCard(id:String){
        globalScopeAsync {
            // The card id is concatenated onto the path without encoding, so it must already be a
            // single valid path segment.
            OkGo.delete<BaseResponse<String>>("https://wx.grouptrip.example/api/platform/memberBankCard/delete/" + id)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // On error, response.body() may be null, so observers must handle a null
                        // value as well as an error code.
                        deleteBankCardData.postValue(response.body())
                    }
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response == null) {
                            // A null response still posts an empty BaseResponse, so observers are
                            // notified in this case too.
                            deleteBankCardData.postValue(BaseResponse())
                        } else {
                            // upDataToken receives the code and two callbacks. The first posts the
                            // body unchanged. The second rewrites a code of "401" to "401_500"
                            // before posting, so a 401 that goes through that branch reaches
                            // observers as "401_500".
                            upDataToken(
                                response.body().code,
                                { deleteBankCardData.postValue(response.body()) }) {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                deleteBankCardData.postValue(response.body())
                            }
                        }
                    }
                })
        }
    }

    fun getBankCarList(){
        globalScopeAsync {
            // No query parameters are added, so the request carries only the URL and
            // BaseViewModel.head.
            OkGo.get<BaseResponse<List<BankCarBean>>>("https://wx.grouptrip.example/api/platform/memberBankCard/getCurrentUserList")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<List<BankCarBean>>>() {
                    override fun onError(response: Response<BaseResponse<List<BankCarBean>>>) {
                        super.onError(response)
                        getBankCarListData.postValue(response.body())
                    }
                    override fun onSuccess(response: Response<BaseResponse<List<BankCarBean>>>?) {
                        if (response == null) {
                            getBankCarListData.postValue(BaseResponse())
                        } else {
                            // This uses the same code handling as deleteBankCard: the second
                            // callback maps "401" to "401_500" before posting.
                            upDataToken(
                                response.body().code,
                                { getBankCarListData.postValue(response.body()) }) {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                getBankCarListData.postValue(response.body())
                            }
                        }
                    }
                })
        }
    }
}
