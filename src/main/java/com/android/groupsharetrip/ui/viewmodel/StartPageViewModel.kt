/*
 * Requests a dictionary list keyed by the Android version code from the backend and publishes the
 * response through a single LiveData. getVersionTips runs an uncached OkGo GET inside
 * globalScopeAsync. Its callback posts the error body, an empty default for a null success, or the
 * parsed body through one of two lambdas given to upDataToken, with code "401" rewritten to
 * "401_500" in the second.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class StartPageViewModel(context:Application):AllViewModel<BaseRepository>(context){

    /**
     * Typed as a list of CarBrandBean, so the version dictionary entries are parsed into that
     * bean; observers receive error and success results alike.
     */
    val getVersionData = MutableLiveData<BaseResponse<List<CarBrandBean>>>()

    /**
     * 获取版本提示
     */
    fun getVersionTips() {

        // An empty HttpParams, so the GET carries no query parameters.
        val params = HttpParams()
        globalScopeAsync {
            // NO_CACHE means each call to getVersionTips issues a fresh network request.
            OkGo.get<BaseResponse<List<CarBrandBean>>>("https://wx.backend.example/api/common/dict/list/android_version_code")
                .headers(BaseViewModel.head)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<List<CarBrandBean>>>() {

                    override fun onError(response: Response<BaseResponse<List<CarBrandBean>>>) {
                        super.onError(response)
                        // The failed response's body is posted, so the UI handles errors from the
                        // same LiveData.
                        getVersionData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<List<CarBrandBean>>>?) {

                        when (response) {
                            null -> {
                                // A null success still yields a posted default BaseResponse.
                                getVersionData.postValue(BaseResponse<List<CarBrandBean>>())
                            }
                            else -> {
                                //根据code传递不同的token凭证
                                upDataToken(
                                    response.body().code,
                                    {
                                        // This first lambda passed to upDataToken posts the body
                                        // untouched.
                                        response.body().let {
                                            getVersionData.postValue(it)
                                        }
                                    },
                                    {
                                        //401改为401_500后返回
                                        if (response.body().code == "401") {
                                            // Mutates the body so a "401" reaches observers as
                                            // "401_500"; any other code passes through unchanged.
                                            response.body().code = "401_500"
                                        }
                                        //HttpError code错误的直接返回给UI使用
                                        response.body().let {
                                            getVersionData.postValue(it)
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
