/*
 * Requests the Android version dictionary list with a GET and publishes the response through
 * getVersionData. It also holds a VersionBean that callers set and read, which the request never
 * assigns.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.VersionBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class AboutMeViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    val getVersionData = MutableLiveData<BaseResponse<List<CarBrandBean>>>()

    /**
     * Held only through the getter and setter below; getVersionTips never writes it.
     */
    private var versionBean: VersionBean? = null
    fun getVersionBean() = versionBean
    fun setVersionBean(bean: VersionBean?) { versionBean = bean }
    fun getVersionTips() {
        // The parameter set stays empty because the dictionary key is part of the URL path.
        val params = HttpParams()
        globalScopeAsync {
            OkGo.get<BaseResponse<List<CarBrandBean>>>("https://wx.grouptrip.example/api/common/dict/list/android_version_code")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object : JsonCallback<BaseResponse<List<CarBrandBean>>>() {
                    override fun onError(response: Response<BaseResponse<List<CarBrandBean>>>) {
                        super.onError(response)
                        // Forwards whatever body the failed response carries, so observers may
                        // receive null instead of a BaseResponse.
                        getVersionData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<List<CarBrandBean>>>?) {
                        // A null response still emits an empty BaseResponse, so each path in this
                        // callback posts one value.
                        response?.let {
                            // upDataToken gets the response code and runs one of the two lambdas;
                            // both post the body and differ only in the code rewrite below.
                            upDataToken(it.body().code, {
                                getVersionData.postValue(it.body())
                            }, {
                                // In this branch a code of "401" is posted as "401_500", while any
                                // other code passes through unchanged.
                                if (it.body().code == "401") {
                                    it.body().code = "401_500"
                                }
                                getVersionData.postValue(it.body())
                            })
                        } ?: getVersionData.postValue(BaseResponse())
                    }
                })
        }
    }
}
