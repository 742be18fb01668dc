/*
 * Fetches one page of trips and posts the result to getTripListData. The type argument picks one
 * of three list endpoints, and the paging values and optional filters become query parameters. The
 * response goes through the same handling as StartTripViewModel: error bodies are posted directly,
 * successes pass through upDataToken, and a null result posts an empty BaseResponse.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class TripChildFragmentViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    val getTripListData = MutableLiveData<BaseResponse<TripListBean>>()

    /**
     * current and size are sent as strings. auditStatus and status are added only when non-null,
     * so passing null leaves that filter out of the request instead of sending an empty value.
     */
    fun getTripList(current: Int, size: Int, auditStatus: String?, status: String?, type: Int) {
        val params = HttpParams()
        params.put("current", current.toString(), true)
        params.put("size", size.toString(), true)
        auditStatus?.run {
            params.put("auditStatus", this, true)
        }
        status?.run {
            params.put("status", this, true)
        }
        globalScopeAsync {
            // type 1 uses the order page and 2 the rent page; any other value, including 0 or a
            // negative number, falls back to the member approval page.
            val url = when (type) {
                1 -> {
                    "https://api.trip-service.example/api/order/order/page"
                }
                2 -> {
                    "https://api.trip-service.example/api/order/order/rentPage"
                }
                else -> {
                    "https://api.trip-service.example/api/order/order/memberApprovalPage"
                }
            }
            OkGo.get<BaseResponse<TripListBean>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<TripListBean>>() {
                    override fun onError(response: Response<BaseResponse<TripListBean>>) {
                        super.onError(response)
                        getTripListData.postValue(response.body())
                    }

                    override fun onSuccess(result: Response<BaseResponse<TripListBean>>?) {
                        result?.run {
                            this@TripChildFragmentViewModel.upDataToken(this.body().code, {
                                getTripListData.postValue(this.body())
                            }) {
                                val body = this.body()
                                // Only the exact code 401 is rewritten, and only on the second
                                // upDataToken branch; the body object is changed in place before
                                // it is posted.
                                if (body.code == "401") {
                                    body.code = "401_500"
                                }
                                getTripListData.postValue(body)
                            }
                        } ?: run {
                            getTripListData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }
}
