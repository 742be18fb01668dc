/*
 * Builds and sends trip-creation requests and loads the car lists, accounting rules and an
 * enterprise flag the apply screen needs, publishing each server reply to its own MutableLiveData
 * for observers. createTrip checks its inputs and fills a string map. It then calls
 * createTripRequest either directly or after an electrocar photo upload succeeds. The GET helpers
 * share one shape: they pass the response code to upDataToken with two callbacks, and both
 * callbacks post the body. While a request runs, loadingDialogState holds a non-null value, and
 * null is posted to clear it.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.TimeUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import java.io.File
import kotlin.math.abs

/**
 * Holds one LiveData per request type, so a screen observes each result on its own and one request
 * never overwrites another's result.
 */
class UseCarApplyViewModel(context: Application) : AllViewModel<BaseRepository>(context) {
    val getCarListData = MutableLiveData<BaseResponse<List<CarListBean>>>()
    val getOtherCarListData = MutableLiveData<BaseResponse<List<CarListBean>>>()
    val getCarRulesData = MutableLiveData<BaseResponse<CarRulesBean>>()
    val getIsNeedVisibleChooseDateData = MutableLiveData<BaseResponse<String>>()
    val createTripData = MutableLiveData<BaseResponse<String>>()

    /**
     * Posts an already-built parameter map, with isSpliceUrl(true) so the params go into the URL
     * while the body comes from getRequestBody(null). Unlike the GET helpers, it does not go
     * through upDataToken: the body is posted whatever its code.
     */
    fun createTripRequest(map: HashMap<String, String>) {
        globalScopeAsync {
            // An empty string is posted here, while the photo upload posts its own text, so
            // observers can tell the two phases apart. Either non-null value is replaced by null
            // once the callback runs.
            loadingDialogState.postValue("")
            OkGo.post<BaseResponse<String>>("https://service.example/api/order/order/cerate")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(map)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<String>>) {
                        super.onError(response)
                        loadingDialogState.postValue(null)
                        // Failures are still posted so the observer is notified, with whatever
                        // body the error response carries.
                        createTripData.postValue(response.body())

                    }

                    override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<String>>?) {
                        // A null response clears the dialog and posts null, not an empty
                        // BaseResponse as the GET helpers do, so observers of createTripData must
                        // handle null.
                        if (e == null) {
                            loadingDialogState.postValue(null)
                            createTripData.postValue(null)
                        } else {
                            val baseResponse: BaseResponse<String> = e.body()
                            loadingDialogState.postValue(null)
                            createTripData.postValue(baseResponse)
                        }
                    }
                })
        }
    }


    /**
     * Fills the request map and returns early, with only a log line or a toast, when a check
     * fails. In that case nothing is posted to createTripData and no request is made. When it
     * succeeds, the map reaches createTripRequest either directly or through the photo upload
     * callback.
     */
    @SuppressLint("LongLogTag")
    fun createTrip(
        enterpriseId: String,
        carId: String?,
        bean: AllBusBean.UserCarApplyBean?,
        estimateStartTime: String?,
        estimateEndTime: String?,
        partnerIds: List<Int>?,
        tripMode: String,
        electrocarPicturePath: String?,
        travelReason: String,
        roundTrip: Boolean
    ) {
        // carId is only added when given, so the key is absent rather than empty for trips without
        // a chosen car.
        val map = HashMap<String, String>()
        if (carId != null) {
            map["carId"] = carId
        }
        map["travelReason"] = travelReason
        map["roundTripFlag"] = if (roundTrip) "true" else "false"
        map["enterpriseId"] = enterpriseId

        // isNullOrEmpty also smart-casts partnerIds to non-null in the else branch. For example,
        // [3, 7] becomes partnerIds "3,7" with hasPartner "1", while null or an empty list sends
        // only hasPartner "0".
        if (partnerIds.isNullOrEmpty()) {
            map["hasPartner"] = "0"
        } else {
            val join = partnerIds.joinToString(separator = ",")
            map["partnerIds"] = join
            map["hasPartner"] = "1"
        }

        // With a bean the trip runs between two chosen places and is typed "site" with start and
        // end fields. Without one, the device location becomes the start only and the type is
        // "Punch", with no endName or endPoint sent.
        if (bean != null) {
            if (bean.endSearchAddressListBean == null) {
                Log.d("UserCar-->endSearchAddressList:", "endSearchAddressList is null")
                return
            }
            if (bean.startSearchAddressListBean == null) {
                Log.d(
                    "UserCar-->startSearchAddressListBean:",
                    "startSearchAddressListBean is null"
                )
                return
            }
            // Only latitudes are checked for null. A missing longitude falls back to "0", so a
            // start with latitude "40.7" and no longitude is sent as "0.0,40.7".
            if (bean.startSearchAddressListBean!!.latitude == null) {
                Log.d("UserCar-->latitude:", "start latitude is null")
                return
            }
            if (bean.endSearchAddressListBean!!.latitude == null) {
                Log.d("UserCar-->latitude:", "end latitude is null")
                return;
            }
            // A missing name is sent as an empty string rather than making the method return.
            val endName = bean.endSearchAddressListBean?.name ?: ""
            map["endName"] = endName
            // Points are sent as "longitude,latitude", both as absolute
            // values, e.g. "-73.5" and "40.7" give "73.5,40.7".
            val endLongitude =
                abs((bean.endSearchAddressListBean?.longitude ?: "0").toDouble())
            val endLatitude =
                abs((bean.endSearchAddressListBean?.latitude ?: "0").toDouble())
            map["endPoint"] = "${endLongitude},${endLatitude}"
            val startName = bean.startSearchAddressListBean?.name ?: ""
            map["startName"] = startName
            val startLongitude =
                abs((bean.startSearchAddressListBean?.longitude ?: "0").toDouble())
            val startLatitude =
                abs((bean.startSearchAddressListBean?.latitude ?: "0").toDouble())
            map["startPoint"] = "${startLongitude},${startLatitude}"
            map["type"] = "site"
        } else {
            // The location is rejected by three separate checks (null, empty string, or a parsed
            // value of exactly 0.0), and each shows the same GPS error toast.
            val locationBean = LocationUtil.getLocation()
            ELog.e("locationBean:${locationBean}")
            if (locationBean.latitude == null) {
                showToast(R.string.gps_error)
                return
            }
            if (locationBean.latitude == "") {
                showToast(R.string.gps_error)
                return
            }
            val latitude = locationBean.latitude?.toDouble()
            if (latitude == 0.0) {
                showToast(R.string.gps_error)
                return
            }
            val startLongitude = abs((locationBean.longitude ?: "0").toDouble())
            val startLatitude = abs((locationBean.latitude ?: "0").toDouble())
            map["startPoint"] = "${startLongitude},${startLatitude}"
            // Only the start is taken from the location, and its poiName stands in as the start
            // name.
            map["startName"] = locationBean.poiName
            map["type"] = "Punch"
        }
        // Each time is parsed using the pattern with Chinese year, month, day, hour and minute
        // markers, then rewritten as yyyy-MM-dd HH:mm:ss. Both times are optional and their keys
        // are left out when null.
        if (estimateStartTime != null) {
            val newTime =
                TimeUtil.stampFormatToDate(
                    TimeUtil.dateStrToStamp(estimateStartTime, "yyyy年MM月dd日HH时mm分"),
                    "yyyy-MM-dd HH:mm:ss"
                )
            map["estimateStartTime"] = newTime
        }
        if (estimateEndTime != null) {
            val newTime =
                TimeUtil.stampFormatToDate(
                    TimeUtil.dateStrToStamp(estimateEndTime, "yyyy年MM月dd日HH时mm分"),
                    "yyyy-MM-dd HH:mm:ss"
                )
            map["estimateEndTime"] = newTime
        }
        // tripMode is always sent. For "electrocar", electrocarPicturePath must be non-null,
        // because the !! below throws otherwise.
        map["tripMode"] = tripMode
        if (tripMode == "electrocar") {
            val file = File(electrocarPicturePath!!)
            // A missing photo file stops the trip here, before any upload starts.
            if (!file.exists()) {
                showToast(R.string.error_electrocar_picture_not_exist)
                return
            }
            // Upload the photo first; the trip is created with the path returned in msg
            globalScopeAsync {
                // This text stays shown until the upload callback ends or createTripRequest posts
                // its own loading state.
                loadingDialogState.postValue("上传中...")
                OkGo.post<BaseResponse<String>>("https://service.example/api/common/storage/upload/electrocar_photo")
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers(head)
                    .isMultipart(true)
                    .params("file", file)
                    .execute(object : JsonCallback<BaseResponse<String>>() {
                        // An upload failure only clears the dialog. Nothing is posted to
                        // createTripData, so observers waiting on it get no result.
                        override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<String>>) {
                            super.onError(response)
                            loadingDialogState.postValue(null)
                        }


                        // Both upDataToken branches do the same thing: they store the returned msg
                        // as electrocarPhoto in the map captured from createTrip and send the
                        // trip. The second branch first rewrites code "401" to "401_500". When msg
                        // is null, no trip request is made.
                        override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<String>>?) {
                            if (e == null) {
                                loadingDialogState.postValue(null)
                                return
                            }
                            upDataToken(e.body().code, {
                                e.body()?.msg?.let {
                                    map["electrocarPhoto"] = it
                                    createTripRequest(map)
                                }
                            }, {
                                if (e.body().code == "401") {
                                    e.body().code = "401_500"
                                }
                                e.body()?.msg?.let {
                                    map["electrocarPhoto"] = it
                                    createTripRequest(map)
                                }
                            })

                        }
                    })
            }
        } else {
            createTripRequest(map)
        }
    }


    /**
     * Sends enterpriseId as a query parameter. The third argument to put replaces any earlier
     * value for the key rather than adding a duplicate.
     */
    fun getCarList(enterpriseId: String) {
        val httpParams = HttpParams()
        httpParams.put("enterpriseId", enterpriseId, true)
        globalScopeAsync {
            OkGo.get<BaseResponse<List<CarListBean>>>("https://service.example/api/platform/memberCar/getCurrentUserSelectableList")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(httpParams)
                .execute(object :
                    JsonCallback<BaseResponse<List<CarListBean>>>() {
                    override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<List<CarListBean>>>) {
                        super.onError(response)
                        getCarListData.postValue(response.body())
                    }

                    override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<List<CarListBean>>>?) {
                        // A null response posts a new empty BaseResponse rather than null, so
                        // observers of the list always receive an object on this path.
                        if (e == null) {
                            getCarListData.postValue(BaseResponse<List<CarListBean>>())
                            return
                        }
                        upDataToken(e.body().code, {
                            getCarListData.postValue(e.body())
                        }, {
                            // In this branch a "401" code is changed to "401_500" in the body
                            // before posting, so observers see the rewritten code. Other codes are
                            // posted unchanged.
                            if (e.body().code == "401") {
                                e.body().code = "401_500"
                            }
                            getCarListData.postValue(e.body())
                        })
                    }
                })
        }
    }


    /**
     * carId is optional here as in createTrip. When null, only enterpriseId is sent and the rules
     * come back for the enterprise alone.
     */
    fun getCarRules(enterpriseId: String, carId: String?) {
        val httpParams = HttpParams()
        if (carId != null) {
            httpParams.put("carId", carId, true)
        }
        httpParams.put("enterpriseId", enterpriseId, true)
        globalScopeAsync {
            OkGo.get<BaseResponse<CarRulesBean>>("https://service.example/api/platform/enterpriseAccountingRules/getAR")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(httpParams)
                .execute(object :
                    JsonCallback<BaseResponse<CarRulesBean>>() {
                    // Errors are posted to the same LiveData as successes, so observers must look
                    // at the body's code rather than assume success.
                    override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<CarRulesBean>>) {
                        super.onError(response)
                        getCarRulesData.postValue(response.body())

                    }

                    override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<CarRulesBean>>?) {
                        if (e == null) {
                            getCarRulesData.postValue(BaseResponse<CarRulesBean>())
                            return
                        }
                        upDataToken(e.body().code, {
                            getCarRulesData.postValue(e.body())
                        }, {
                            if (e.body().code == "401") {
                                e.body().code = "401_500"
                            }
                            getCarRulesData.postValue(e.body())
                        })
                    }
                })
        }
    }


    /**
     * Fetches a string flag for the enterprise and posts it as received. The observer decides what
     * the value means for showing the date chooser.
     */
    fun getIsNeedVisibleChooseDate(enterpriseId: String) {
        val httpParams = HttpParams()
        httpParams.put("enterpriseId", enterpriseId, true)
        globalScopeAsync {
            OkGo.get<BaseResponse<String>>("https://service.example/api/platform/staffOrgProcess/isNeedAudit")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(httpParams)
                .execute(object :
                    JsonCallback<BaseResponse<String>>() {
                    override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<String>>) {
                        super.onError(response)
                        getIsNeedVisibleChooseDateData.postValue(response.body())
                    }

                    override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<String>>?) {
                        // The same empty-response fallback as the other GET helpers keeps the
                        // posted value non-null.
                        if (e == null) {
                            getIsNeedVisibleChooseDateData.postValue(BaseResponse<String>())
                            return
                        }
                        upDataToken(e.body().code, {
                            getIsNeedVisibleChooseDateData.postValue(e.body())
                        }, {
                            if (e.body().code == "401") {
                                e.body().code = "401_500"
                            }
                            getIsNeedVisibleChooseDateData.postValue(e.body())
                        })
                    }
                })
        }
    }


    /**
     * Same request shape as getCarList against a different list, posting to getOtherCarListData so
     * both lists can be loaded at once without replacing each other.
     */
    fun getOtherCarList(enterpriseId: String) {
        val httpParams = HttpParams()
        httpParams.put("enterpriseId", enterpriseId, true)
        globalScopeAsync {
            OkGo.get<BaseResponse<List<CarListBean>>>("https://service.example/api/platform/memberCar/getOtherCar")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(httpParams)
                .execute(object :
                    JsonCallback<BaseResponse<List<CarListBean>>>() {
                    override fun onError(response: com.lzy.okgo.model.Response<BaseResponse<List<CarListBean>>>) {
                        super.onError(response)
                        getOtherCarListData.postValue(response.body())
                    }

                    override fun onSuccess(e: com.lzy.okgo.model.Response<BaseResponse<List<CarListBean>>>?) {
                        if (e == null) {
                            getOtherCarListData.postValue(BaseResponse<List<CarListBean>>())
                            return
                        }
                        upDataToken(e.body().code, {
                            getOtherCarListData.postValue(e.body())
                        }, {
                            // As in the other helpers, only the exact code "401" is rewritten, and
                            // the body is posted either way.
                            if (e.body().code == "401") {
                                e.body().code = "401_500"
                            }
                            getOtherCarListData.postValue(e.body())
                        })
                    }
                })
        }
    }


}
