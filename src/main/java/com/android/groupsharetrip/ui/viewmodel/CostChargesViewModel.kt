package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData

import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.CostChargesBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback

import g.k.a.c.b
import g.k.a.j.e_2

class CostChargesViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Values are set with postValue, so callbacks may post from any thread. If several posts land
     * before the main thread runs, observers see only the last.
     */
    val getCostChargesListData = MutableLiveData<BaseResponse<List<CostChargesBean>>>()

    val deleteCostChargesData = MutableLiveData<BaseResponse<String>>()


    /**
     * id is put into the URL path as given, without encoding.
     */
    fun deleteCostCharges(id:String) {
        globalScopeAsync {
            g.k.a.a.a<BaseResponse<String>>("https://wx.service.example/api/order/orderAdditionalCosts/delete/$id")
                .cacheMode(b.NO_CACHE).headers(BaseViewModel.head).upRequestBody_2(getRequestBody(null)).execute(object :JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        response?.let {
                            upDataToken(response.a().code, {
                                deleteCostChargesData.postValue(response.a())
                            },{
                                // On this path a "401" code reaches observers as "401_500", so
                                // observers must test for that string. Any other code is posted
                                // unchanged.
                                if (response.a().code ==  "401" ){
                                    response.a().code = "401_500"
                                }
                                deleteCostChargesData.postValue(response.a())
                            })
                        }?: run {
                            // A null response still posts a new empty BaseResponse, so observers
                            // always get a value for each request.
                            deleteCostChargesData.postValue(BaseResponse<String>())
                        }
                    }

                    override fun onError(response: e_2<BaseResponse<String>>) {
                        // The base callback's error handling runs before the failed response is
                        // posted.
                        super.onError(response)
                        deleteCostChargesData.postValue(response.a())
                    }
                })
        }
    }


    fun getCostChargesList(id: String) {
        globalScopeAsync {
            g.k.a.a.b<BaseResponse<List<CostChargesBean>>>("https://wx.service.example/api/order/orderAdditionalCosts/listByOrderId/$id")
                .cacheMode(b.NO_CACHE).headers(BaseViewModel.head).params(null).execute(object :JsonCallback<BaseResponse<List<CostChargesBean>>>() {
                    override fun onSuccess(response: e_2<BaseResponse<List<CostChargesBean>>>?) {
                        response?.let {
                            upDataToken(response.a().code, {
                                getCostChargesListData.postValue(response.a())
                            },{
                                // Same "401" to "401_500" rewrite as in deleteCostCharges.
                                if (response.a().code ==  "401" ){
                                    response.a().code = "401_500"
                                }
                                getCostChargesListData.postValue(response.a())
                            })
                        }?: run {
                            getCostChargesListData.postValue(BaseResponse<List<CostChargesBean>>())
                        }
                    }

                    override fun onError(response: e_2<BaseResponse<List<CostChargesBean>>>) {
                        super.onError(response)
                        getCostChargesListData.postValue(response.a())
                    }
                })
        }
    }
}
