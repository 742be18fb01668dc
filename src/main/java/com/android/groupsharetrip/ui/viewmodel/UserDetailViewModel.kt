/*
 * Fetches the logged-in user's details over HTTP and publishes the result through
 * getUserDetailMeData for observers. getUserDetailMe runs the request inside globalScopeAsync,
 * with caching turned off and the shared head headers. Both callback paths hand their result to
 * the LiveData with postValue, which can be called off the main thread.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.UserDetailBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class UserDetailViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * 当前登录用户信息
     */
    val getUserDetailMeData = MutableLiveData<BaseResponse<UserDetailBean?>?>()
    fun getUserDetailMe() {
        globalScopeAsync {
            //网络请求的地方，自动开启协程，在协程内部执行
            OkGo.get<BaseResponse<UserDetailBean?>?>("https://trip.example/api/platform/member/getCurrentUser")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null as HttpParams?)
                .execute(object : JsonCallback<BaseResponse<UserDetailBean?>?>() {
                    override fun onSuccess(t: Response<BaseResponse<UserDetailBean?>?>?) {
                        if (t == null) {
                            // When no response object arrives, observers get an empty
                            // BaseResponse. On error they get the error body, which may be null.
                            getUserDetailMeData.postValue(BaseResponse<UserDetailBean?>())
                        } else {
                            // The response code goes to upDataToken with two callbacks, and both
                            // of them post the body. The second one first rewrites a code of 401
                            // to 401_500, so the posted value can differ from what the server
                            // sent.
                            upDataToken(t.body()!!.code, {
                                getUserDetailMeData.postValue(t.body())
                            }, {
                                if (t.body()!!.code == "401") {
                                    t.body()!!.code = "401_500"
                                }
                                getUserDetailMeData.postValue(t.body())
                            })
                        }
                    }

                    override fun onError(response: Response<BaseResponse<UserDetailBean?>?>) {
                        super.onError(response)
                        getUserDetailMeData.postValue(response.body())
                    }
                })
        }
    }

}
