/*
 * Loads a paged list of notices, loads one notice by id and marks a notice as read, each through
 * an OkGo request sent with the shared `head` headers. Each result goes to that request's own
 * LiveData for observers. Each request method starts its call inside globalScopeAsync. The
 * JsonCallback then hands the parsed BaseResponse to postValue, so the value reaches observers on
 * the main thread whichever thread the callback runs on. Successful responses pass through
 * upDataToken with the body's code and two handlers; the second handler turns a code of "401" into
 * "401_500" before posting. Callers observe the LiveData from the three getters and then call the
 * request methods.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.MessageBean
import com.android.groupsharetrip.bean.MessageListBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class MessageViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Each LiveData is written only by the callbacks of its matching request method. If several
     * posts happen before the main thread runs, postValue delivers only the latest one.
     */
    private val getMessageListData = MutableLiveData<BaseResponse<MessageListBean>>()
    private val getMessageDetailsData = MutableLiveData<BaseResponse<MessageBean>>()
    private val getReadMessageData = MutableLiveData<BaseResponse<Boolean>>()
    /**
     * Returns the mutable object itself, not a read-only LiveData, so holders can also post to it.
     */
    fun getGetMessageListData(): MutableLiveData<BaseResponse<MessageListBean>> {
        return getMessageListData
    }

    fun getGetMessageDetailsData(): MutableLiveData<BaseResponse<MessageBean>> {
        return getMessageDetailsData
    }

    fun getGetReadMessageData(): MutableLiveData<BaseResponse<Boolean>> {
        return getReadMessageData
    }

    /**
     * Sends the page number and page size as the query parameters "current" and "size"; for
     * example, getMessagePage(2, 10) requests current=2&size=10.
     */
    fun getMessagePage(current: Int, pageSize: Int) {
        val params = HttpParams()
        // The true argument replaces any value already stored under the same key instead of adding
        // a second one.
        params.put("current", current.toString() + "", true)
        params.put("size", pageSize.toString() + "", true)
        globalScopeAsync {
            // NO_CACHE sends every call to the network, so each page reflects the server's current
            // state.
            OkGo.get<BaseResponse<MessageListBean>>("https://api.tripservice.example/api/common/notice/getPage")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<MessageListBean>>() {
                    override fun onSuccess(e: Response<BaseResponse<MessageListBean>>?) {
                        // A null response still produces an emission, an empty BaseResponse, so
                        // observers waiting on this LiveData are not left without a value.
                        if (e == null) {
                            getMessageListData.postValue(BaseResponse<MessageListBean>())
                        } else {
                            // The body is asserted non-null here, and its code decides which of
                            // the two handlers upDataToken runs.
                            upDataToken(e.body()!!.code, {
                                getMessageListData.postValue(e.body())
                            }, {
                                // This changes the body in place, so observers see "401_500"
                                // instead of "401" when this handler runs.
                                if (e.body()!!.code == "401") {
                                    e.body()!!.code = "401_500"
                                }
                                getMessageListData.postValue(e.body())
                            })
                        }
                    }

                    // Calls the superclass handler first, then posts whatever body the error
                    // response carries.
                    override fun onError(response: Response<BaseResponse<MessageListBean>>) {
                        super.onError(response)
                        getMessageListData.postValue(response.body())
                    }
                })
        }
    }

    fun getMessageDetails(id: String) {
        globalScopeAsync {
            // The id is inserted into the path as given, and params(null) adds no query
            // parameters.
            OkGo.get<BaseResponse<MessageBean>>("https://api.tripservice.example/api/common/notice/getByCurrentAndId/$id")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MessageBean>>() {
                    override fun onSuccess(e: Response<BaseResponse<MessageBean>>?) {
                        if (e == null) {
                            getMessageDetailsData.postValue(BaseResponse<MessageBean>())
                        } else {
                            upDataToken(e.body()!!.code, {
                                getMessageDetailsData.postValue(e.body())
                            }, {
                                if (e.body()!!.code == "401") {
                                    e.body()!!.code = "401_500"
                                }
                                getMessageDetailsData.postValue(e.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<MessageBean>>) {
                        super.onError(response)
                        getMessageDetailsData.postValue(response.body())
                    }
                })
        }
    }

    /**
     * Sends a PUT whose request body comes from getRequestBody(null); the server's Boolean answer
     * arrives wrapped in BaseResponse.
     */
    fun readMessage(id: String) {
        globalScopeAsync {
            OkGo.put<BaseResponse<Boolean>>("https://api.tripservice.example/api/common/noticeSend/read/$id")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<Boolean>>() {
                    // Follows the same null, upDataToken and "401" rewrite steps as the two GET
                    // callbacks.
                    override fun onSuccess(e: Response<BaseResponse<Boolean>>?) {
                        if (e == null) {
                            getReadMessageData.postValue(BaseResponse<Boolean>())
                        } else {
                            upDataToken(e.body()!!.code, {
                                getReadMessageData.postValue(e.body())
                            }, {
                                if (e.body()!!.code == "401") {
                                    e.body()!!.code = "401_500"
                                }
                                getReadMessageData.postValue(e.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<Boolean>>) {
                        super.onError(response)
                        getReadMessageData.postValue(response.body())
                    }
                })
        }
    }
}
