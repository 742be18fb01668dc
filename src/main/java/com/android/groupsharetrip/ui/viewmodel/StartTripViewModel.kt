/*
 * Sends two trip actions to the trip service and reports each outcome through its own LiveData.
 * The first is a GET punch-in that carries the location as a query parameter. The second is a POST
 * that completes the trip, with a body built from a map. Both calls handle results the same way:
 * errors post the raw response body, successes go through upDataToken with the response code, and
 * a null result posts an empty BaseResponse. The methods return nothing, so callers must observe
 * the LiveData fields.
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
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import java.util.HashMap

class StartTripViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Receives every outcome of endTrip from the network callback; postValue lets the callback
     * update it off the main thread.
     */
    val endTripData = MutableLiveData<BaseResponse<String>>()
    val clockInTripData = MutableLiveData<BaseResponse<String>>()

    /**
     * 打卡
     */
    fun clockInTrip(id: String, latLng: String) {
        val params = HttpParams()
        // The location string is sent unchanged as the punchPoint query parameter, while the trip
        // id goes in the URL path.
        params.put("punchPoint", latLng, true)
        globalScopeAsync {
            val url = "https://api.trip-service.example/api/order/orderPunch/punch/$id"
            OkGo.get<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        clockInTripData.postValue(response.body())
                    }

                    override fun onSuccess(result: Response<BaseResponse<String>>?) {
                        result?.run {
                            // upDataToken gets the response code and two blocks: the first posts
                            // the body as-is, the second rewrites code 401 to 401_500 before
                            // posting, so observers can tell the two branches apart by code.
                            upDataToken(this.body().code, {
                                clockInTripData.postValue(this.body())
                            }) {
                                val body = this.body()
                                if (body.code == "401") {
                                    body.code = "401_500"
                                }
                                clockInTripData.postValue(body)
                            }
                        } ?: run {
                            // A null result still posts a default BaseResponse, so an observer
                            // waiting on this LiveData gets a value rather than nothing.
                            clockInTripData.postValue(BaseResponse())
                        }
                    }

                })
        }
    }

    /**
     * 结束行程
     */
    fun endTrip(id: String, params: HashMap<String, Any?>) {
        globalScopeAsync {
            val url = "https://api.trip-service.example/api/order/order/complete/$id"
            OkGo.post<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(params))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        endTripData.postValue(response.body())
                    }

                    override fun onSuccess(result: Response<BaseResponse<String>>?) {
                        result?.run {
                            upDataToken(this.body().code, {
                                endTripData.postValue(this.body())
                            }) {
                                val body = this.body()
                                if (body.code == "401") {
                                    body.code = "401_500"
                                }
                                endTripData.postValue(body)
                            }
                        } ?: run {
                            endTripData.postValue(BaseResponse())
                        }
                    }
                })

        }
    }
}
