/*
 * Fetches home-screen data for a signed-in member from a remote API and publishes each result
 * through its own MutableLiveData field for observers to read. Every public method follows one
 * path: start work inside globalScopeAsync, issue an uncached OkGo GET carrying the inherited head
 * headers, then handle the reply in a JsonCallback. On success the reply code goes through
 * upDataToken with two handlers. Seven methods end by posting a BaseResponse to their matching
 * field, while getCurrentUser posts nothing. The methods share no state besides these fields and
 * head, so they can be called in any order.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application

import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.bean.CurrentOrderBean
import com.android.groupsharetrip.bean.MemberHomeBean
import com.android.groupsharetrip.bean.MessageListBean
import com.android.groupsharetrip.bean.TransportReasonBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback

import androidx.lifecycle.MutableLiveData

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

/**
 * Takes the Application so the AllViewModel base can be built with it; BaseRepository is the
 * base's type argument and is not used directly here.
 */
class HomeFragmentViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Each field below receives results from exactly one method, so an observer of a field sees
     * only that request's outcome; posted values are BaseResponse wrappers, not bare data.
     */
    val checkInvalidData = MutableLiveData<BaseResponse<String>>()
    val getTransportReasonData = MutableLiveData<BaseResponse<MutableList<TransportReasonBean>>>()
    val getCompanyListData = MutableLiveData<BaseResponse<MutableList<CompanyBean>>>()
    val getMemberHomeData = MutableLiveData<BaseResponse<MemberHomeBean>>()
    val getCurrentOrderData = MutableLiveData<BaseResponse<CurrentOrderBean>>()
    val getMessageTipsData = MutableLiveData<BaseResponse<MessageListBean>>()
    /**
     * Despite its element type of CarBrandBean, this field receives the reply to getVersionTips.
     */
    val getVersionData = MutableLiveData<BaseResponse<MutableList<CarBrandBean>>>()
    /**
     * 获取当前登陆人的信息
     */
    fun getCurrentUser() {
        // Wrapping the request this way is shared by every method; the OkGo call inside reports
        // back through the callback, not through a return value.
        globalScopeAsync {
            // NO_CACHE forces a network round trip, so a repeated call never returns an earlier
            // stored reply.
            OkGo.get<BaseResponse<String>>("https://api.sharetrip.example/api/platform/member/getCurrentUser")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    // super.onError runs first so the JsonCallback base handling happens before
                    // anything here reads the body.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        response.body()
                    }
                    // The reply may arrive as null, which is why the parameter is nullable and
                    // checked before body() is used.
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response == null) {
                            BaseResponse<String>()
                        } else {
                            // upDataToken receives the server code and picks between the two
                            // lambdas; both read the same body, and the second one alone may
                            // rewrite the code.
                            upDataToken(
                                response.body().code,
                                {
                                    response.body()
                                },
                                {
                                    // Rewriting "401" to "401_500" keeps a plain "401" from
                                    // reaching later code on this branch; for example, code "401"
                                    // becomes "401_500" while "500" stays as it is.
                                    if (response.body().code == "401") {
                                        response.body().code = "401_500"
                                    }
                                    response.body()
                                }

                            )
                        }
                    }

                })

        }

    }

    /**
     * 验证企业服务时间内当前会员车辆是否可以使用
     */
    fun checkInvalid() {
        // Issues the same uncached GET as getCurrentUser, but the outcome is delivered through
        // checkInvalidData rather than dropped.
        globalScopeAsync {
            OkGo.get<BaseResponse<String>>("https://api.sharetrip.example/api/platform/memberCar/checkInvalid")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    // Posting the error body gives observers an emission on failure too, so a
                    // screen waiting on checkInvalidData is not left without an update.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        checkInvalidData.postValue(response.body())
                    }

                    // postValue is used because LiveData allows it from any thread and delivers on
                    // the main thread; if several posts land before delivery, observers see only
                    // the last one.
                    override fun onSuccess(t: Response<BaseResponse<String>>?) {
                        // A null reply still produces an emission: a newly built BaseResponse is
                        // posted so observers can tell the call finished.
                        if (t == null) {
                            checkInvalidData.postValue(BaseResponse())
                        } else {
                            // The code comes from t.body(), so this branch assumes a non-null body
                            // whenever the response itself is non-null.
                            upDataToken(
                                    t.body().code,
                                    {
                                        checkInvalidData.postValue(t.body())
                                    },
                                    {
                                        // Same rewrite as above: "401" is posted as "401_500", and
                                        // any other code passes through unchanged before the post
                                        // below.
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        checkInvalidData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }

    /**
     * 获取申请使用的事由
     */
    fun getTransportReason() {
        // The last path segment, trip_reason, selects which dictionary list the server returns;
        // the reply is a mutable list of TransportReasonBean.
        globalScopeAsync {
            OkGo.get<BaseResponse<MutableList<TransportReasonBean>>>("https://api.sharetrip.example/api/common/dict/list/trip_reason")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MutableList<TransportReasonBean>>>() {
                    // On error the list body, if any, goes straight to getTransportReasonData
                    // without the code check that success replies get.
                    override fun onError(response: Response<BaseResponse<MutableList<TransportReasonBean>>>) {
                        super.onError(response)
                        getTransportReasonData.postValue(response.body())
                    }

                    override fun onSuccess(t: Response<BaseResponse<MutableList<TransportReasonBean>>>?) {
                        if (t == null) {
                            getTransportReasonData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getTransportReasonData.postValue(t.body())
                                    },
                                    {
                                        // The body object is changed in place, so the instance
                                        // posted next already carries "401_500" and not the
                                        // server's "401".
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getTransportReasonData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }

    /**
     * Requests the companies tied to the current staff member and publishes them to
     * getCompanyListData; the flow matches checkInvalid apart from the type and the target field.
     */
    fun getCompanyList() {
        globalScopeAsync {
            // The endpoint path is used as written; no query parameters are sent because params
            // receives null.
            OkGo.get<BaseResponse<MutableList<CompanyBean>>>("https://api.sharetrip.example/api/platform/enterprise/getMameByCurrentStaff")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MutableList<CompanyBean>>>() {
                    override fun onError(response: Response<BaseResponse<MutableList<CompanyBean>>>) {
                        super.onError(response)
                        getCompanyListData.postValue(response.body())
                    }

                    // Null, error and success replies all end in one post to getCompanyListData,
                    // so an observer gets one update per callback that fires.
                    override fun onSuccess(t: Response<BaseResponse<MutableList<CompanyBean>>>?) {
                        if (t == null) {
                            getCompanyListData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getCompanyListData.postValue(t.body())
                                    },
                                    {
                                        // Observers of getCompanyListData compare against
                                        // "401_500" on this branch, never "401".
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getCompanyListData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }

    /**
     * Loads the member's current order as a single CurrentOrderBean, not a list, and posts it to
     * getCurrentOrderData.
     */
    fun getCurrentOrder() {
        globalScopeAsync {
            OkGo.get<BaseResponse<CurrentOrderBean>>("https://api.sharetrip.example/api/order/order/getCurrentOrder")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<CurrentOrderBean>>() {
                    override fun onError(response: Response<BaseResponse<CurrentOrderBean>>) {
                        super.onError(response)
                        getCurrentOrderData.postValue(response.body())
                    }

                    // The rules are those of the other methods: a null reply posts an empty
                    // BaseResponse, and otherwise upDataToken chooses the handler.
                    override fun onSuccess(t: Response<BaseResponse<CurrentOrderBean>>?) {
                        if (t == null) {
                            getCurrentOrderData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getCurrentOrderData.postValue(t.body())
                                    },
                                    {
                                        // The in-place code rewrite happens before the post, so
                                        // getCurrentOrderData never sees the raw "401" from this
                                        // branch.
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getCurrentOrderData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }
    /**
     * Fetches the home summary as a MemberHomeBean; note that the path sits under the order
     * service although the result feeds getMemberHomeData.
     */
    fun getMemberHome() {
        globalScopeAsync {
            OkGo.get<BaseResponse<MemberHomeBean>>("https://api.sharetrip.example/api/order/order/getMemberHomeData")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MemberHomeBean>>() {
                    override fun onError(response: Response<BaseResponse<MemberHomeBean>>) {
                        super.onError(response)
                        getMemberHomeData.postValue(response.body())
                    }

                    // Unlike the other success handlers there is no trailing blank line, but the
                    // behaviour is the same three-way split: null, first lambda, second lambda.
                    override fun onSuccess(t: Response<BaseResponse<MemberHomeBean>>?) {
                        if (t == null) {
                            getMemberHomeData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getMemberHomeData.postValue(t.body())
                                    },
                                    {
                                        // For example, a body with code "401" reaches
                                        // getMemberHomeData as "401_500" with its data left
                                        // untouched.
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getMemberHomeData.postValue(t.body())
                                    }
                            )
                        }
                    }
                })
        }
    }

    /**
     * Fetches the notice summary for the index page and posts the MessageListBean reply to
     * getMessageTipsData.
     */
    fun getMessageTips() {
        globalScopeAsync {
            OkGo.get<BaseResponse<MessageListBean>>("https://api.sharetrip.example/api/common/notice/getIndexData")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MessageListBean>>() {
                    override fun onError(response: Response<BaseResponse<MessageListBean>>) {
                        super.onError(response)
                        getMessageTipsData.postValue(response.body())
                    }

                    // A null t posts an empty BaseResponse; otherwise the body is posted by
                    // whichever handler upDataToken chooses.
                    override fun onSuccess(t: Response<BaseResponse<MessageListBean>>?) {
                        if (t == null) {
                            getMessageTipsData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getMessageTipsData.postValue(t.body())
                                    },
                                    {
                                        // Only the exact string "401" is rewritten; codes such as
                                        // "4010" or "401_500" are posted as they are.
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getMessageTipsData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }

    /**
     * Reads the android_version_code dictionary list and posts it to getVersionData, typed as
     * CarBrandBean elements.
     */
    fun getVersionTips() {
        // An empty HttpParams is built here and passed in place of the null used by every other
        // method, so the request still carries no query parameters.
        var params: com.lzy.okgo.model.HttpParams = com.lzy.okgo.model.HttpParams()
        globalScopeAsync {
            OkGo.get<BaseResponse<MutableList<CarBrandBean>>>("https://api.sharetrip.example/api/common/dict/list/android_version_code")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<MutableList<CarBrandBean>>>() {
                    // Error replies reach getVersionData without going through upDataToken, so
                    // their codes are never rewritten.
                    override fun onError(response: Response<BaseResponse<MutableList<CarBrandBean>>>) {
                        super.onError(response)
                        getVersionData.postValue(response.body())
                    }

                    override fun onSuccess(t: Response<BaseResponse<MutableList<CarBrandBean>>>?) {
                        if (t == null) {
                            getVersionData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.body().code,
                                    {
                                        getVersionData.postValue(t.body())
                                    },
                                    {
                                        // As elsewhere, "401" is rewritten to "401_500" on this
                                        // branch before the body is posted to getVersionData.
                                        if (t.body().code == "401") {
                                            t.body().code = "401_500"
                                        }
                                        getVersionData.postValue(t.body())
                                    }
                            )
                        }

                    }

                })
        }
    }
}
