/*
 * Two network calls for extra order costs, one that lists them by an id and one that deletes one
 * by its id, each run inside globalScopeAsync and sent through OkGo with no cache and the shared
 * BaseViewModel.head headers. Each call reports back only through its own LiveData field, so
 * callers start a request and then observe that field. Success, a null success response and errors
 * all post to the same field. This means observers must check the body's code, not just whether a
 * value came.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData

import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.CostChargesBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback

import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class CostChargesViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Gets one posted value for each getCostChargesList call, whether it succeeds or fails.
     */
    val getCostChargesListData = MutableLiveData<BaseResponse<List<CostChargesBean>>>()

    /**
     * Gets one posted value for each deleteCostCharges call, in the same way as the list field.
     */
    val deleteCostChargesData = MutableLiveData<BaseResponse<String>>()


    /**
     * Puts the id at the end of the delete path and sends a body built by getRequestBody(null).
     */
    fun deleteCostCharges(id:String) {
        globalScopeAsync {
            com.lzy.okgo.OkGo.delete<BaseResponse<String>>("https://wx.service.example/api/order/orderAdditionalCosts/delete/$id")
                .cacheMode(CacheMode.NO_CACHE).headers(BaseViewModel.head).upRequestBody(getRequestBody(null)).execute(object :JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            // upDataToken receives the code and two callbacks; the first posts the
                            // body unchanged, and the second first changes a code of "401" into
                            // "401_500".
                            upDataToken(response.body().code, {
                                deleteCostChargesData.postValue(response.body())
                            },{
                                if (response.body().code ==  "401" ){
                                    response.body().code = "401_500"
                                }
                                deleteCostChargesData.postValue(response.body())
                            })
                        }?: run {
                            // A null response still posts a new empty BaseResponse, so observers
                            // are not left waiting.
                            deleteCostChargesData.postValue(BaseResponse<String>())
                        }
                    }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // Posts whatever body the error response holds, after JsonCallback's own
                        // error handling has run.
                        deleteCostChargesData.postValue(response.body())
                    }
                })
        }
    }


    /**
     * Sends a GET with the id in the path and no query parameters.
     */
    fun getCostChargesList(id: String) {
        globalScopeAsync {
            com.lzy.okgo.OkGo.get<BaseResponse<List<CostChargesBean>>>("https://wx.service.example/api/order/orderAdditionalCosts/listByOrderId/$id")
                .cacheMode(CacheMode.NO_CACHE).headers(BaseViewModel.head).params(null).execute(object :JsonCallback<BaseResponse<List<CostChargesBean>>>() {
                    override fun onSuccess(response: Response<BaseResponse<List<CostChargesBean>>>?) {
                        response?.let {
                            upDataToken(response.body().code, {
                                getCostChargesListData.postValue(response.body())
                            },{
                                // Uses the same "401" to "401_500" rewrite as deleteCostCharges
                                // before the list result is posted.
                                if (response.body().code ==  "401" ){
                                    response.body().code = "401_500"
                                }
                                getCostChargesListData.postValue(response.body())
                            })
                        }?: run {
                            getCostChargesListData.postValue(BaseResponse<List<CostChargesBean>>())
                        }
                    }

                    override fun onError(response: Response<BaseResponse<List<CostChargesBean>>>) {
                        super.onError(response)
                        getCostChargesListData.postValue(response.body())
                    }
                })
        }
    }
}
