/*
 * Fetches the current user's paged contract list and changes the bank card tied to a contract,
 * publishing each server reply through its own LiveData field for observers. Each request runs
 * inside globalScopeAsync, sends BaseViewModel.head as headers with caching off, and passes the
 * reply code to upDataToken along with two callbacks. Both callbacks end by posting the body, but
 * only the second first rewrites a code of "401". A null response posts an empty BaseResponse, and
 * an error posts the error response's body.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.ContractBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class MyContractViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Receives every outcome of getContractList: the parsed reply, an empty BaseResponse, or an
     * error body; postValue lets it be set from off the main thread.
     */
    val getContractListData = MutableLiveData<BaseResponse<ContractBean>>()
    val replaceBankCardData = MutableLiveData<BaseResponse<String>>()

    /**
     * The numbers go out as string query parameters, so getContractList(1, 10) sends current=1 and
     * size=10; the trailing true is OkGo's replace flag, keeping one value per key.
     */
    fun getContractList(current: Int,size: Int) {
        val params = HttpParams()
        params.put("current", current.toString(),true)
        params.put("size", size.toString(),  true)
        globalScopeAsync {
            OkGo.get<BaseResponse<ContractBean>>("https://api.trip-server.example/api/pact/pactStaff/getPageByCurrentUser")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<ContractBean>>() {
                    override fun onSuccess(response: Response<BaseResponse<ContractBean>>?) {
                        response?.apply {
                            upDataToken(body().code, {
                                getContractListData.postValue(response.body())
                            }, {
                                // a 401 left after the token refresh is reported as "401_500"
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                getContractListData.postValue(response.body())
                            })
                        } ?: kotlin.run {
                            // A null response still posts a default BaseResponse, so observers get
                            // a value in this case too.
                            getContractListData.postValue(BaseResponse())
                        }
                    }
                    override fun onError(response: Response<BaseResponse<ContractBean>>) {
                        super.onError(response)
                        // Runs after JsonCallback's own error handling and posts whatever body the
                        // error response carries.
                        getContractListData.postValue(response.body())
                    }
                })
        }
    }


    /**
     * Both ids are joined into the path as given; id "7" and bankCardId "3" give
     * .../modifyBank/7/3, and the body comes from getRequestBody(null).
     */
    fun replaceBankCard(id: String, bankCardId: String) {
        globalScopeAsync {
            OkGo.put<BaseResponse<String>>("https://api.trip-server.example/api/pact/pactStaff/modifyBank/" + id + "/" + bankCardId)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.apply {
                            upDataToken(body().code, {
                                replaceBankCardData.postValue(response.body())
                            }, {
                                // a 401 left after the token refresh is reported as "401_500"
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                replaceBankCardData.postValue(response.body())
                            })
                        } ?: kotlin.run {
                            // Same fallback as the contract list: a missing response becomes an
                            // empty BaseResponse.
                            replaceBankCardData.postValue(BaseResponse())
                        }
                    }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        replaceBankCardData.postValue(response.body())
                    }
                })
        }
    }


}
