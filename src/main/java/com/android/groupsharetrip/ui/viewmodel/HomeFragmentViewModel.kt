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

import e.p.p_2

import g.k.a.a
import g.k.a.j.e_2

/**
 * Home screen view model. Each fetch method posts its outcome to its own field, so observers of
 * one field never see another endpoint's result.
 */
class HomeFragmentViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Each field holds a whole BaseResponse rather than just the payload. Error, null and
     * rewritten-code outcomes arrive here as well, so observers must check the code before reading
     * the data.
     */
    val checkInvalidData = p_2<BaseResponse<String>>()
    val getTransportReasonData = p_2<BaseResponse<MutableList<TransportReasonBean>>>()
    val getCompanyListData = p_2<BaseResponse<MutableList<CompanyBean>>>()
    val getMemberHomeData = p_2<BaseResponse<MemberHomeBean>>()
    val getCurrentOrderData = p_2<BaseResponse<CurrentOrderBean>>()
    val getMessageTipsData = p_2<BaseResponse<MessageListBean>>()
    val getVersionData = p_2<BaseResponse<MutableList<CarBrandBean>>>()
    /**
     * 获取当前登陆人的信息
     */
    fun getCurrentUser() {
        globalScopeAsync {
            g.k.a.a.b<String>("https://api.sharetrip.example/api/platform/member/getCurrentUser")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        response.a()
                    }
                    // Unlike the other fetches, neither callback here posts to any field, so no
                    // field of this class reflects this request.
                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response == null) {
                            BaseResponse<String>()
                        } else {
                            upDataToken(
                                response.a().code,
                                {
                                    response.a()
                                },
                                {
                                    // Only the second branch given to upDataToken rewrites "401"
                                    // to "401_500"; the first branch leaves the code as received.
                                    if (response.a().code == "401") {
                                        response.a().code = "401_500"
                                    }
                                    response.a()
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
        // Checks whether the current member's vehicle can be used within the enterprise service
        // time. The result reaches observers only through checkInvalidData.
        globalScopeAsync {
            g.k.a.a.b<String>("https://api.sharetrip.example/api/platform/memberCar/checkInvalid")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        // Failures are posted to the same field as successes, so observers tell
                        // them apart only by the response code.
                        checkInvalidData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<String>>?) {
                        // A null response still posts an empty BaseResponse, so observers always
                        // get exactly one value per call. That value carries only BaseResponse's
                        // defaults.
                        if (t == null) {
                            checkInvalidData.postValue(BaseResponse())
                        } else {
                            // upDataToken receives the response code and two branches, and it
                            // picks which branch runs. Both branches post the same response
                            // object, so observers get one value either way.
                            upDataToken(
                                    t.a().code,
                                    {
                                        checkInvalidData.postValue(t.a())
                                    },
                                    {
                                        // The code is changed on the response object itself before
                                        // posting. An observer testing for exactly "401" therefore
                                        // never matches on this branch and has to look for
                                        // "401_500".
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        checkInvalidData.postValue(t.a())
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
        // Follows the same pattern as checkInvalid: post on error, post an empty response on null,
        // and otherwise defer to upDataToken with the "401" rewrite in the second branch.
        globalScopeAsync {
            g.k.a.a.b<MutableList<TransportReasonBean>>("https://api.sharetrip.example/api/common/dict/list/trip_reason")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MutableList<TransportReasonBean>>>() {
                    override fun onError(response: e_2<BaseResponse<MutableList<TransportReasonBean>>>) {
                        super.onError(response)
                        getTransportReasonData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<MutableList<TransportReasonBean>>>?) {
                        if (t == null) {
                            getTransportReasonData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getTransportReasonData.postValue(t.a())
                                    },
                                    {
                                        // Changed on the posted object itself, so "401" never
                                        // reaches getTransportReasonData from this branch.
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getTransportReasonData.postValue(t.a())
                                    }
                            )
                        }

                    }

                })
        }
    }

    fun getCompanyList() {
        // Same callback pattern as checkInvalid; the result is posted to getCompanyListData.
        globalScopeAsync {
            g.k.a.a.b<MutableList<CompanyBean>>("https://api.sharetrip.example/api/platform/enterprise/getMameByCurrentStaff")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MutableList<CompanyBean>>>() {
                    override fun onError(response: e_2<BaseResponse<MutableList<CompanyBean>>>) {
                        super.onError(response)
                        getCompanyListData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<MutableList<CompanyBean>>>?) {
                        if (t == null) {
                            getCompanyListData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getCompanyListData.postValue(t.a())
                                    },
                                    {
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getCompanyListData.postValue(t.a())
                                    }
                            )
                        }

                    }

                })
        }
    }

    fun getCurrentOrder() {
        // Same callback pattern as checkInvalid; the result is posted to getCurrentOrderData.
        globalScopeAsync {
            g.k.a.a.b<CurrentOrderBean>("https://api.sharetrip.example/api/order/order/getCurrentOrder")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<CurrentOrderBean>>() {
                    override fun onError(response: e_2<BaseResponse<CurrentOrderBean>>) {
                        super.onError(response)
                        getCurrentOrderData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<CurrentOrderBean>>?) {
                        if (t == null) {
                            getCurrentOrderData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getCurrentOrderData.postValue(t.a())
                                    },
                                    {
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getCurrentOrderData.postValue(t.a())
                                    }
                            )
                        }

                    }

                })
        }
    }
    fun getMemberHome() {
        // Same callback pattern as checkInvalid; the result is posted to getMemberHomeData.
        globalScopeAsync {
            g.k.a.a.b<MemberHomeBean>("https://api.sharetrip.example/api/order/order/getMemberHomeData")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MemberHomeBean>>() {
                    override fun onError(response: e_2<BaseResponse<MemberHomeBean>>) {
                        super.onError(response)
                        getMemberHomeData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<MemberHomeBean>>?) {
                        if (t == null) {
                            getMemberHomeData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getMemberHomeData.postValue(t.a())
                                    },
                                    {
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getMemberHomeData.postValue(t.a())
                                    }
                            )
                        }
                    }
                })
        }
    }

    fun getMessageTips() {
        // Same callback pattern as checkInvalid; the result is posted to getMessageTipsData.
        globalScopeAsync {
            g.k.a.a.b<MessageListBean>("https://api.sharetrip.example/api/common/notice/getIndexData")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MessageListBean>>() {
                    override fun onError(response: e_2<BaseResponse<MessageListBean>>) {
                        super.onError(response)
                        getMessageTipsData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<MessageListBean>>?) {
                        if (t == null) {
                            getMessageTipsData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getMessageTipsData.postValue(t.a())
                                    },
                                    {
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getMessageTipsData.postValue(t.a())
                                    }
                            )
                        }

                    }

                })
        }
    }

    fun getVersionTips() {
        // A fresh, empty object is built on every call and passed as params, whereas every other
        // fetch here passes null. Nothing is added to it before the request runs.
        var mHttpHeaders: g.k.a.j.c = g.k.a.j.c()
        globalScopeAsync {
            // The result is posted to getVersionData, typed as a list of CarBrandBean.
            g.k.a.a.b<MutableList<CarBrandBean>>("https://api.sharetrip.example/api/common/dict/list/android_version_code")
                .cacheMode(g.k.a.c.b.NO_CACHE)
                .headers(head)
                .params(mHttpHeaders)
                .execute(object : JsonCallback<BaseResponse<MutableList<CarBrandBean>>>() {
                    override fun onError(response: e_2<BaseResponse<MutableList<CarBrandBean>>>) {
                        super.onError(response)
                        getVersionData.postValue(response.a())
                    }

                    override fun onSuccess(t: e_2<BaseResponse<MutableList<CarBrandBean>>>?) {
                        if (t == null) {
                            getVersionData.postValue(BaseResponse())
                        } else {
                            upDataToken(
                                    t.a().code,
                                    {
                                        getVersionData.postValue(t.a())
                                    },
                                    {
                                        // Same rewrite as the other fetches, so observers of
                                        // getVersionData see "401_500" rather than "401" on this
                                        // branch.
                                        if (t.a().code == "401") {
                                            t.a().code = "401_500"
                                        }
                                        getVersionData.postValue(t.a())
                                    }
                            )
                        }

                    }

                })
        }
    }
}
