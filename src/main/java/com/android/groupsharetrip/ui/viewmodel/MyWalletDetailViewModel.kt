/*
 * Loads wallet detail pages and monthly totals over HTTP with OkGo and publishes each result
 * through one of three LiveData fields that the UI observes. Each request is sent from inside
 * globalScopeAsync with the shared head headers and caching disabled. Every callback hands the
 * response code to upDataToken: its success lambda posts the body unchanged, and its failed lambda
 * first rewrites a "401" code to "401_500". The type argument chooses the endpoint and the query
 * key, and with it which LiveData receives the result.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application

import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.WalletCountBean
import com.android.groupsharetrip.bean.WalletDetailBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback

import androidx.lifecycle.MutableLiveData

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class MyWalletDetailViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * 获取我的钱包信息
     */
    val getUserWalletDetailMeData = MutableLiveData<BaseResponse<WalletDetailBean>>()

    /**
     * 用户顶部钱包信息 消费月
     */
    val getUserWalletDetailMeCountData = MutableLiveData<BaseResponse<WalletCountBean>>()
    /**
     * 用户顶部钱包信息 分配月
     */
    val getUserAmountDetailMeCountData = MutableLiveData<BaseResponse<String>>()

    /**
     *
     *type 1是本人 2是员工
     */
    fun getUserWalletDetailMe(current: Int, size: Int,type:Int,date:String) {

        // The third argument to put is OkGo's replace flag, so each key keeps a single value.
        val params = HttpParams()
        params.put("current", current.toString(), true)
        params.put("size", size.toString(), true)
        // For type 1 the date is sent as revenueMonth; for any other value it is sent as month.
        // For example, type 2 with date d sends month=d.
        params.put( if (type==1) "revenueMonth" else "month", date, true)
        globalScopeAsync {

            // Both endpoints are parsed as a WalletDetailBean page, so observers cannot tell from
            // the type which endpoint answered.
            OkGo.get<BaseResponse<WalletDetailBean>>( if (type==1) "https://api.service.example/api/revenue/revenueItems/memberPage" else "https://api.service.example/api/platform/memberQuotaRecord/getCurrentPage")
                .cacheMode(CacheMode.NO_CACHE).headers(head)
                .params(params).execute(object : JsonCallback<BaseResponse<WalletDetailBean>>() {
                    // Error responses are posted to the same LiveData as successes, so a single
                    // observer handles both outcomes.
                    override fun onError(response: Response<BaseResponse<WalletDetailBean>>) {
                        super.onError(response)
                        getUserWalletDetailMeData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<WalletDetailBean>>?) {
                        response?.let {
                            // The failed lambda rewrites the code on the same body object it then
                            // posts. Observers therefore see "401_500" rather than "401" on that
                            // path.
                            upDataToken(it.body().code, success = {
                                getUserWalletDetailMeData.postValue(it.body())
                            }, failed = {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                getUserWalletDetailMeData.postValue(it.body())
                            })
                        } ?: let {
                            // A missing response still posts an empty BaseResponse, so observers
                            // always receive a value for each request.
                            getUserWalletDetailMeData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }
    /**
     * 根据日期查询消费信息
     * type=1是消费，type=2是分配金额
     */
    fun getUserWalletDetailMeCount( date:String,type: Int) {
        globalScopeAsync {

            // Type 1 fetches the consumption total as a WalletCountBean into
            // getUserWalletDetailMeCountData. Any other type fetches the allocated balance as a
            // String into getUserAmountDetailMeCountData.
            if (type==1){

                val params = HttpParams()
                // This put has no replace flag, but params is created fresh on each call, so month
                // carries only this date.
                params.put("month", date)
                OkGo.get<BaseResponse<WalletCountBean>>("https://api.service.example/api/revenue/revenueItems/getSSAmount").cacheMode(CacheMode.NO_CACHE).headers(head)
                    .params(params).execute(object : JsonCallback<BaseResponse<WalletCountBean>>() {
                        override fun onError(response: Response<BaseResponse<WalletCountBean>>) {
                            super.onError(response)
                            // As in the detail request, errors are posted to the same LiveData
                            // that the success path uses.
                            getUserWalletDetailMeCountData.postValue(response.body())
                        }

                        override fun onSuccess(response: Response<BaseResponse<WalletCountBean>>?) {

                            response?.let {
                                upDataToken(it.body().code, success = {
                                    getUserWalletDetailMeCountData.postValue(it.body())
                                }, failed = {
                                    if (response.body().code == "401") {
                                        response.body().code = "401_500"
                                    }
                                    getUserWalletDetailMeCountData.postValue(it.body())
                                })
                            } ?: let {
                                // Posting an empty BaseResponse here keeps observers of the
                                // consumption total from waiting on a null response.
                                getUserWalletDetailMeCountData.postValue(BaseResponse())
                            }
                        }
                    })
            }else{

                val params = HttpParams()
                params.put("month", date)
                // The balance endpoint returns its result as a plain String inside BaseResponse
                // rather than as a bean.
                OkGo.get<BaseResponse<String>>("https://api.service.example/api/platform/staffQuota/getBalance").cacheMode(CacheMode.NO_CACHE).headers(head)
                    .params(params).execute(object : JsonCallback<BaseResponse<String>>() {
                        override fun onError(response: Response<BaseResponse<String>>) {
                            super.onError(response)
                            // Errors for the balance go to getUserAmountDetailMeCountData, not to
                            // the consumption LiveData.
                            getUserAmountDetailMeCountData.postValue(response.body())
                        }

                        override fun onSuccess(response: Response<BaseResponse<String>>?) {

                            response?.let {
                                upDataToken(it.body().code, success = {
                                    getUserAmountDetailMeCountData.postValue(it.body())
                                }, failed = {
                                    if (response.body().code == "401") {
                                        // The "401" to "401_500" rewrite is repeated here so that
                                        // the balance result carries the same code convention as
                                        // the other two requests.
                                        response.body().code = "401_500"
                                    }
                                    getUserAmountDetailMeCountData.postValue(it.body())
                                })
                            } ?: let {
                                // An empty BaseResponse is posted when the balance response is
                                // null.
                                getUserAmountDetailMeCountData.postValue(BaseResponse())
                            }
                        }
                    })
            }
        }

    }


}
