/*
 * Loads four pieces of member-page data: member home data, notice tips, the staff spending balance
 * and the pending-settlement balance. Each fetch runs an OkGo GET inside globalScopeAsync, with
 * shared headers and caching turned off. Each fetch publishes its result only to its own LiveData,
 * using postValue because the callbacks may not run on the main thread. On success the response
 * code goes to upDataToken together with two posting lambdas. The methods share no state, so they
 * can be called in any order or in parallel.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application

import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.MemberHomeBean
import com.android.groupsharetrip.bean.MessageListBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback

import androidx.lifecycle.MutableLiveData

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode

import com.lzy.okgo.model.Response

class MyFragmentViewModel(context: Application): AllViewModel<BaseRepository>(context) {
    /**
     * Both balance endpoints return their amount as a String payload; the wallet and amount fetch
     * methods feed these two fields.
     */
    val getUserWalletMeData = MutableLiveData<BaseResponse<String>>()
    val getUserAmountMeData = MutableLiveData<BaseResponse<String>>()

    val getMemberHomeData = MutableLiveData<BaseResponse<MemberHomeBean>>()
    val getMessageTipsData = MutableLiveData<BaseResponse<MessageListBean>>()

    /**
     * 会员首页信息
     */
    fun getMemberHome() {
        globalScopeAsync {
            // NO_CACHE sends every call to the network, so repeated calls always re-post fresh
            // data rather than a cached copy.
            OkGo.get<BaseResponse<MemberHomeBean>>("https://api.example/api/order/order/getMemberHomeData")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.getHead())
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MemberHomeBean>>() {

                    override fun onError(response: Response<BaseResponse<MemberHomeBean>>) {
                        super.onError(response)
                        // The body of the failed response is posted as-is, so observers get a
                        // value on failure as well, and it may carry no payload.
                        getMemberHomeData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<MemberHomeBean>>?) {
                        response?.let {
                            // upDataToken receives only the code and picks one of the two lambdas;
                            // both lambdas post the same body and differ only in the 401 rewrite.
                            upDataToken(it.body().code, {
                                getMemberHomeData.postValue(it.body())
                            },{
                                if (it.body().code == "401"){
                                    // On this path a code of "401" is posted as "401_500", while
                                    // any other code, for example "500", is posted unchanged.
                                    it.body().code =  "401_500"
                                }
                                getMemberHomeData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            // A null success response still posts an empty BaseResponse, so
                            // observers waiting on this LiveData are not left without a value.
                            getMemberHomeData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * 公告推送
     */
    fun getMessageTips() {
        globalScopeAsync {
            // Follows the same request and callback pattern as getMemberHome, but targets the
            // notice endpoint and getMessageTipsData.
            OkGo.get<BaseResponse<MessageListBean>>("https://api.example/api/common/notice/getIndexData")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.getHead())
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MessageListBean>>() {

                    override fun onError(response: Response<BaseResponse<MessageListBean>>) {
                        super.onError(response)
                        getMessageTipsData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<MessageListBean>>?) {
                        response?.let {
                            upDataToken(it.body().code, {
                                getMessageTipsData.postValue(it.body())
                            },{
                                if (it.body().code == "401"){
                                    // Applies the same rewrite as above: "401" becomes "401_500"
                                    // before the tips body is posted.
                                    it.body().code =  "401_500"
                                }
                                getMessageTipsData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            getMessageTipsData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * user 员工 消费 余额
     */
    fun getUserAmountMe() {
        globalScopeAsync {
            // Follows the same pattern again, this time for the staff balance; the String payload
            // is posted without being parsed here.
            OkGo.get<BaseResponse<String>>("https://api.example/api/platform/staffQuota/getBalance")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.getHead())
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        getUserAmountMeData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            upDataToken(it.body().code, {
                                getUserAmountMeData.postValue(it.body())
                            },{
                                if (it.body().code == "401"){
                                    // Rewrites a code of "401" to "401_500" on upDataToken's
                                    // second path; any other code is left as it is.
                                    it.body().code =  "401_500"
                                }
                                getUserAmountMeData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            getUserAmountMeData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * user 待结算 余额
     */
    fun getUserWalletMe() {
        globalScopeAsync {
            // Fetches the amount still waiting for settlement and sends it only to
            // getUserWalletMeData.
            OkGo.get<BaseResponse<String>>("https://api.example/api/revenue/revenueItems/member/waitSettlementAmount")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.getHead())
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        getUserWalletMeData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        response?.let {
                            upDataToken(it.body().code, {
                                getUserWalletMeData.postValue(it.body())
                            },{
                                if (it.body().code == "401"){
                                    // Rewrites "401" to "401_500" before posting, exactly as the
                                    // other three fetch methods do.
                                    it.body().code =  "401_500"
                                }
                                getUserWalletMeData.postValue(it.body())
                            })
                        } ?: kotlin.run {
                            // An empty BaseResponse is posted here too, so the wallet observer
                            // always receives some value.
                            getUserWalletMeData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }
}
