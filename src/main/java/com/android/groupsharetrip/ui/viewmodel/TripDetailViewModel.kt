/*
 * Fetches the approval log entries for one order and publishes the outcome through one LiveData.
 * getAuditRecord builds a GET request with the shared BaseViewModel headers and caching turned
 * off, and runs it inside globalScopeAsync. The JsonCallback then posts every outcome to
 * getAuditRecordData: an error body, a success body, a relabelled 401, or an empty response.
 * Observers must read the body code rather than assume success.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.bean.AuditRecordBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

class TripDetailViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * postValue lets this be set from any thread, and if several posts land before the main thread
     * runs, only the last one is delivered.
     */
    val getAuditRecordData = MutableLiveData<BaseResponse<List<AuditRecordBean>>>()


    /**
     * The id is concatenated onto the path as it is, so callers must pass the bare order id.
     */
    fun getAuditRecord(id: String) {
        globalScopeAsync(
            {
                OkGo.get<BaseResponse<List<AuditRecordBean>>>("https://api.tripshare.example/api/order/order/orderApprovalLogs/" + id)
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers(BaseViewModel.head)
                    .params(null)
                    .execute(object : JsonCallback<BaseResponse<List<AuditRecordBean>>>() {

                        override fun onError(response: Response<BaseResponse<List<AuditRecordBean>>>) {
                            // The parent JsonCallback handling runs first, then whatever body the
                            // error response carries is posted unchanged.
                            super.onError(response)
                            getAuditRecordData.postValue(response.body())
                        }

                        // Unlike the onError parameter, e is nullable here, which is why the elvis
                        // branch below exists.
                        override fun onSuccess(e: Response<BaseResponse<List<AuditRecordBean>>>?) {
                            // A missing response is reported as an empty result
                            e?.let {
                                // upDataToken chooses success or failed from the body code.
                                // Both branches post the body, so observers get a result either
                                // way.
                                upDataToken(e.body().code, success = {
                                    getAuditRecordData.postValue(e.body())
                                }, failed = {
                                    if (e.body().code == "401") {
                                        // A 401 that reaches failed is posted as "401_500", so
                                        // observers can tell it apart from a plain 401 code.
                                        e.body().code = "401_500"
                                    }
                                    getAuditRecordData.postValue(e.body())
                                })
                            } ?: getAuditRecordData.postValue(BaseResponse())
                        }
                    })
            }
        )
    }

}
