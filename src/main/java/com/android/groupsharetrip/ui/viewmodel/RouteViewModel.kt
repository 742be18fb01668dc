/*
 * Fetches an order's punch points and its route data from the backend and exposes each result
 * through its own LiveData. Each public method appends the id to a fixed endpoint and runs an
 * uncached OkGo GET inside globalScopeAsync. The callback then posts one of three things to that
 * method's LiveData: the error body, an empty default response for a null success, or the parsed
 * body via one of two lambdas handed to upDataToken. The two requests share no state and may be
 * called in any order.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.PunchPointBean
import com.android.groupsharetrip.bean.RouteBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class RouteViewModel(context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Fed only by getRouteList with error bodies, empty defaults and success bodies alike, so the
     * code field, not the arrival of a value, tells success from failure.
     */
    val getRouteData = MutableLiveData<BaseResponse<RouteBean>>()

    /**
     * Fed only by fetchOrderPunchPoint, in the same way that getRouteData is fed by getRouteList.
     */
    val getPunchPointData = MutableLiveData<BaseResponse<List<PunchPointBean>>>()



    /**
     * 获取订单打卡点
     */
    fun fetchOrderPunchPoint(id:String) {

        // The id is concatenated as-is, so id "42" gives a path ending in getPointList/42, with no
        // encoding of its characters.
        val url = "https://wx.backend.example/api/order/orderPunch/getPointList/" + id

        globalScopeAsync {
            // NO_CACHE makes each call go to the network; the cast on null picks which params
            // overload is called, and no query parameters are added.
            OkGo.get<BaseResponse<List<PunchPointBean>>>(url)
                .headers(BaseViewModel.head)
                .cacheMode(CacheMode.NO_CACHE)
                .params(null as HttpParams?)
                .execute(object :
                    JsonCallback<BaseResponse<List<PunchPointBean>>>() {

                    override fun onError(response: Response<BaseResponse<List<PunchPointBean>>>) {
                        super.onError(response)
                        // A failed request posts whatever body the response carries, so errors
                        // reach observers through the same LiveData as successes.
                        getPunchPointData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<List<PunchPointBean>>>?) {
                        when (response) {
                            null -> {
                                // A null success response still posts a default-constructed
                                // BaseResponse, so this path too delivers a value to observers.
                                getPunchPointData.postValue(BaseResponse<List<PunchPointBean>>())
                            }
                            else -> {
                                //根据code传递不同的token凭证
                                upDataToken(
                                    response.body().code,
                                    {
                                        // upDataToken is handed the response code and two lambdas;
                                        // this first one posts the body unchanged, and the second
                                        // rewrites the code before posting.
                                        response.body().let {
                                            getPunchPointData.postValue(it)
                                        }
                                    },
                                    {
                                        //401改为401_500后返回
                                        if (response.body().code == "401") {
                                            // The body is changed in place before it is posted:
                                            // code "401" becomes "401_500", while any other code,
                                            // such as "500", is posted unchanged.
                                            response.body().code = "401_500"
                                        }
                                        //HttpError code错误的直接返回给UI使用
                                        response.body().let {
                                            getPunchPointData.postValue(it)
                                        }
                                    }
                                )
                            }
                        }
                    }
                })
        }
    }


    /**
     * 获取路单数据
     */
     fun getRouteList(id:String){

         // Built the same way as the punch-point URL: id "42" gives a path ending in trsearch/42.
         val url = "https://wx.backend.example/api/order/carTrace/trsearch/" + id

         globalScopeAsync{
             OkGo.get<BaseResponse<RouteBean>>(url)
                 .headers(BaseViewModel.head)
                 .cacheMode(CacheMode.NO_CACHE)
                 .params(null as HttpParams?)
                 .execute(object : JsonCallback<BaseResponse<RouteBean>>() {

                     override fun onError(response: Response<BaseResponse<RouteBean>>) {
                         super.onError(response)
                         // Error bodies go to getRouteData just as successes do.
                         getRouteData.postValue(response.body())
                     }

                     override fun onSuccess(response: Response<BaseResponse<RouteBean>>?) {
                         when (response) {
                             null -> {
                                 // The empty default stands in for the null response, so route
                                 // observers still receive a value.
                                 getRouteData.postValue(BaseResponse<RouteBean>())
                             }
                             else -> {
                                 //根据code传递不同的token凭证
                                 upDataToken(
                                     response.body().code,
                                     {
                                         response.body().let {
                                             getRouteData.postValue(it)
                                         }
                                     },
                                     {
                                         //401改为401_500后返回
                                         if (response.body().code == "401") {
                                             // Same rewrite as for punch points: "401" is posted
                                             // as "401_500", and other codes are left as they are.
                                             response.body().code = "401_500"
                                         }
                                         //HttpError code错误的直接返回给UI使用
                                         response.body().let {
                                             getRouteData.postValue(it)
                                         }
                                     }
                                 )
                             }
                         }
                     }
                 })
                 }
     }
}
