/*
 * Sends a settlement request for one order and reports the result through payData. pay first
 * signals a loading dialog through loadingDialogState, then posts a request body built from null
 * with the shared headers and no cache, inside globalScopeAsync. Each callback path posts to
 * payData: an error, a success, a relabelled 401 or a missing response. The loading state is not
 * reset in this class.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.PayStatusBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class TripPayViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Carries the settlement outcome, including error bodies, so observers check the code before
     * reading the data.
     */
    val payData = MutableLiveData<BaseResponse<PayStatusBean>>()
    fun pay(id: String) {
        // Posted before the request is queued, so the dialog can appear before any reply arrives.
        loadingDialogState.postValue("")
        globalScopeAsync(
            {
                // A POST whose body comes from getRequestBody(null), with the order id appended
                // straight onto the path.
                OkGo.post<BaseResponse<PayStatusBean>>("https://api.tripshare.example/api/order/order/settlement/" + id)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers(BaseViewModel.head)
                    .upRequestBody(getRequestBody(null))
                    .execute(object : JsonCallback<BaseResponse<PayStatusBean>>() {

                        override fun onError(response: Response<BaseResponse<PayStatusBean>>) {
                            super.onError(response)
                            // The error body is passed through unchanged after the parent handling
                            // runs.
                            payData.postValue(response.body())
                        }

                        override fun onSuccess(e: Response<BaseResponse<PayStatusBean>>?) {
                            // A missing response is reported as an empty result
                            e?.let {
                                // Same code routing as the approval log request, so both screens
                                // treat a relabelled 401 alike.
                                upDataToken(e.body().code, success = {
                                    payData.postValue(e.body())
                                }, failed = {
                                    if (e.body().code == "401") {
                                        // A 401 that reaches failed is posted as "401_500", so
                                        // observers can tell it apart from a plain 401.
                                        e.body().code = "401_500"
                                    }
                                    payData.postValue(e.body())
                                })
                            } ?: payData.postValue(BaseResponse())
                        }
                    })
            })
    }
}
