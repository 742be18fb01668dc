package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.AddPartnerResultBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import e.p.MutableLiveData
import g.k.a.OkGo
import g.k.a.c.CacheMode
import g.k.a.j.Response

class AddPartnerViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    val addResult = MutableLiveData<Boolean>()
    fun addPartner(username: String, enterpriseId: String) {
        val params = hashMapOf<String, Any>()
        params["username"] = username
        params["enterpriseId"] = enterpriseId
        globalScopeAsync {
            // An empty string shows the loading dialog; every path below posts null to hide it
            // again.
            loadingDialogState.postValue("")
            OkGo.post<BaseResponse<AddPartnerResultBean>>("https://wx.grouptrip.example/api/platform/partner/save")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null as Map<String, String>?)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(params))
                .execute(object : JsonCallback<BaseResponse<AddPartnerResultBean>>() {
                    override fun onError(response: Response<BaseResponse<AddPartnerResultBean>?>) {
                        super.onError(response)
                        loadingDialogState.postValue(null)
                        addResult.postValue(false)
                    }

                    override fun onSuccess(response: Response<BaseResponse<AddPartnerResultBean>?>?) {
                        response?.apply {
                            val result = body()

                            loadingDialogState.postValue(null)
                            // If the body is null this posts null rather than false, so observers
                            // can see true, false or null.
                            addResult.postValue(result?.isSuccess())
                        } ?: run {
                            // A missing response counts as a failed add.
                            loadingDialogState.postValue(null)
                            addResult.postValue(false)
                        }
                    }
                })
        }
    }
}
