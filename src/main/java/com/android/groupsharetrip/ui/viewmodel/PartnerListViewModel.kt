/*
 * Fetches an enterprise's partner list over HTTP from within globalScopeAsync and publishes each
 * outcome to partnerData for observers. A null response, a successful response and an error
 * response each end in a post to partnerData. On success the response code goes to upDataToken
 * together with two callbacks, and the second callback rewrites a "401" code before posting.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.PartnerBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class PartnerListViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * This is written with postValue, which Android allows from a background thread such as the
     * network callback.
     */
    val partnerData = MutableLiveData<BaseResponse<List<PartnerBean>>>()
    fun getPartners(enterpriseId: String) {
        globalScopeAsync {
            val url = "https://api.sharetrip.example/api/platform/partner/list?enterpriseId=$enterpriseId"
            OkGo.get<BaseResponse<List<PartnerBean>>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<List<PartnerBean>>>() {
                    override fun onSuccess(response: Response<BaseResponse<List<PartnerBean>>>?) {
                        // A null response still posts an empty BaseResponse, so observers receive
                        // a value instead of waiting indefinitely.
                        if (response == null) partnerData.postValue(BaseResponse())
                        else upDataToken(response.body().code, {
                            partnerData.postValue(response.body())
                        }, {
                            //401 改为 401_500 再发出
                            if (response.body().code == "401") response.body().code = "401_500"
                            partnerData.postValue(response.body())
                        })
                    }

                    override fun onError(response: Response<BaseResponse<List<PartnerBean>>>) {
                        super.onError(response)
                        // The default handling in super.onError runs first, and then whatever body
                        // the error response carries is posted unchanged.
                        partnerData.postValue(response.body())
                    }

                })
        }
    }
}
