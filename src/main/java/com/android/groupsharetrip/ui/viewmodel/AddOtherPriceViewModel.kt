/*
 * Submits an additional cost for an order, first uploading up to three local photos. addOtherPrice
 * joins the already stored photo addresses, checks that the first three local files exist, then
 * uploads them one after another and finally calls modifyOtherPrice with the comma-joined address
 * string. Upload failures and the modify request's results are posted to addOtherPriceData, which
 * is the single result channel for observers. The nested callbacks all share the local urlStr, so
 * the order in which they run decides the order of addresses sent. Paths after the third are
 * neither checked nor uploaded.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.base.BaseViewModel
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import androidx.lifecycle.MutableLiveData
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import java.io.File

class AddOtherPriceViewModel (context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * Success and failure responses are posted here alike, so observers must read the response
     * itself to tell the outcomes apart.
     */
    val addOtherPriceData = MutableLiveData<BaseResponse<String>>()

    /**
     * An empty editId makes modifyOtherPrice leave version and id out of the request body. Any
     * other editId sends both.
     */
    fun addOtherPrice(
        editId: String,
        version:String,
        id: String, localPaths: ArrayList<String>, price: String, reason: String, savedUrls: ArrayList<String>
    ) {
        // Joins savedUrls with commas and no leading separator. For example, ["a","b","c"] gives
        // "a,b,c", and an empty list leaves "".
        var urlStr = ""
        savedUrls.forEach {
            urlStr = if (urlStr == "") {
                it
            } else {
                "$urlStr,$it"
            }
        }
        // With no local paths, the joined saved addresses go straight to modifyOtherPrice.
        if (localPaths.size > 0) {
            val f1 = File(localPaths[0])
            // All three checks run before any upload, so a missing second or third photo stops the
            // call before the first file is sent. A failed check only shows a toast and posts
            // nothing to addOtherPriceData.
            if (!f1.exists()) {
                showToast("第一张照片不存在，请重新选择")
                return
            }
            if (localPaths.size > 1) {
                val f2 = File(localPaths[1])
                if (!f2.exists()) {
                    showToast("第二张照片不存在，请重新选择")
                    return
                }
                if (localPaths.size > 2) {
                    val f3 = File(localPaths[2])
                    if (!f3.exists()) {
                        showToast("第三张照片不存在，请重新选择")
                        return
                    }
                }
            }

            loadingDialogState.postValue("")
            //依次上传照片，拼接返回的地址后提交
            postFile("https://app.example/api/common/storage/upload/platform_member_order_enclosure", f1, {
                // Uploaded addresses come after the kept ones. For example, savedUrls ["a","b"]
                // plus uploads returning "x","y" gives "a,b,x,y". A null msg adds an empty entry.
                urlStr = if (urlStr == "") {
                    it?.msg ?: ""
                } else {
                    "$urlStr,${it?.msg ?: ""}"
                }
                // Uploads are chained, each one starting in the previous one's callback, so the
                // order in urlStr matches the order of localPaths.
                if (localPaths.size > 1) {
                    postFile(
                        "https://app.example/api/common/storage/upload/platform_member_order_enclosure",
                        File(localPaths[1]),
                        {
                            // This appends with an unconditional leading comma, because urlStr
                            // already holds at least the first upload's entry.
                            urlStr += ",${it?.msg ?: ""}"
                            if (localPaths.size > 2) {
                                postFile(
                                    "https://app.example/api/common/storage/upload/platform_member_order_enclosure",
                                    File(localPaths[2]),
                                    {
                                        urlStr += ",${it?.msg ?: ""}"
                                        modifyOtherPrice(editId,version, id, urlStr, price, reason, {
                                            addOtherPriceData.postValue(it)
                                        }, {
                                            addOtherPriceData.postValue(it)
                                        })
                                    }, {
                                        // A failed upload ends the chain: its response is posted,
                                        // and the modify request is never sent.
                                        addOtherPriceData.postValue(it)
                                    })
                            } else {
                                modifyOtherPrice(editId,version, id, urlStr, price, reason, {
                                    addOtherPriceData.postValue(it)
                                }, {
                                    addOtherPriceData.postValue(it)
                                })
                            }

                        }, {
                            // A failure here also skips the third upload and the modify request.
                            addOtherPriceData.postValue(it)
                        })
                } else {
                    modifyOtherPrice(editId,version, id, urlStr, price, reason, {
                        addOtherPriceData.postValue(it)
                    }, {
                        addOtherPriceData.postValue(it)
                    })
                }
            }, {
                // If the first upload fails, neither later photos nor the modify request are sent.
                addOtherPriceData.postValue(it)
            })
        } else {
            modifyOtherPrice(editId,version, id, urlStr, price, reason, {
                addOtherPriceData.postValue(it)
            }, {
                addOtherPriceData.postValue(it)
            })
        }
    }

    private fun modifyOtherPrice(
        editId :String,
        version:String,
        id: String,
        urlStr: String,
        price: String,
        reason: String,
        success: ((BaseResponse<String>) -> Unit),
        failure: ((BaseResponse<String>) -> Unit)
    ) {
        globalScopeAsync {
            //设置请求参数
            val map = HashMap<String, Any>().apply {
                // amount, enclosure, reason and orderId are always sent. The enclosure is the
                // comma-joined address string built in addOtherPrice.
                put("amount", price)
                put("enclosure", urlStr)
                put("reason", reason)
                put("orderId", id)
                if(editId!=""){
                    put("version", version)
                    put("id", editId)
                }
            }
            OkGo.post<BaseResponse<String>>("https://app.example/api/order/orderAdditionalCosts/modify")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(BaseViewModel.getHead())
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // The error response's body is handed to failure, so the observer receives
                        // whatever body the response carries.
                        failure(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response == null) {
                            // A null response is turned into a default BaseResponse, so failure
                            // always receives an object.
                            failure(BaseResponse())
                        } else {
                            // Both branches of upDataToken end in success. In the second branch a
                            // code of "401" is rewritten to "401_500" first, so observers can tell
                            // that case apart from a plain 401.
                            upDataToken(response.body().code, {
                                success(response.body())
                            }, {
                                if (response.body().code == "401") {
                                    response.body().code = "401_500"
                                }
                                success(response.body())
                            })
                        }
                    }
                })
        }
    }
}
