/*
 * Sends the app's HTTP requests to the trip backend through OkGo and hands each parsed
 * BaseResponse to a matching MutableLiveData field that screens observe. Every request runs inside
 * globalScopeAsync and reuses head and getRequestBody from BaseViewModel. Most successful
 * responses go through upDataToken with two callbacks, and both of them post the body; the second
 * also renames a "401" code to "401_500" first. Failed requests post response.body() as is, and a
 * null success response posts an empty BaseResponse(). postFile reports through caller lambdas
 * instead of LiveData, and sendLog discards its result. Because postValue is used, several results
 * posted before the main thread runs may reach observers only as the last one.
 */
package com.android.groupsharetrip.base

import android.app.Application

import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.LocationBean
import com.android.groupsharetrip.bean.MapBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.bean.UserInformationBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.android.groupsharetrip.util.SPHelper

import androidx.lifecycle.MutableLiveData

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response

import java.io.File

/**
 * 所有http 请求都写在这里
 */
open class AllViewModel<T:BaseRepository>(context: Application):BaseViewModel<T>(context){

    //获取短信验证码
    val getSmsVerificationCodeData = MutableLiveData<BaseResponse<String>>()

    /**
     * 获取短信验证码
     */
    fun getSmsVerificationCode(phone: String){
        // The phone number goes straight into the URL path, and the body comes from
        // getRequestBody(null). Unlike the other requests in this class, no head headers are
        // attached.
        globalScopeAsync {
            OkGo.post<BaseResponse<String>>("https://api.grouptrip.example/api/uaa/member/sms/${phone}")
                .cacheMode(CacheMode.NO_CACHE)
                .upRequestBody(getRequestBody(null))
                .execute(
                    object : JsonCallback<BaseResponse<String>>() {
                        // super.onError runs first so JsonCallback's own error handling still
                        // happens. The body is then posted unchanged, so observers get failures
                        // and successes on the same LiveData and must look at the value to tell
                        // them apart.
                        override fun onError(response:  Response<BaseResponse<String>>) {
                            super.onError(response)
                            getSmsVerificationCodeData.postValue(response.body())
                        }

                        // This is the only success handler here that skips upDataToken. The body
                        // is posted whatever its code is.
                        override fun onSuccess(response:  Response<BaseResponse<String>>?) {
                            if (response != null) {
                                getSmsVerificationCodeData.postValue(response.body())
                            }else{
                                // A null response still produces an emission, an empty
                                // BaseResponse(), so an observer waiting for a reply is not left
                                // hanging.
                                getSmsVerificationCodeData.postValue(BaseResponse())
                            }
                        }
                    }
                )
        }
    }

    //获取订单详情
    val getOrderDetailData = MutableLiveData<BaseResponse<TripListBean.TripListChildBean>>()

    /**
     * 获取订单详情
     */
    fun getOrderDetail(id:String){
        globalScopeAsync {
            // This is a GET with the order id in the path and no query parameters. head supplies
            // the request headers.
            OkGo.get<BaseResponse<TripListBean.TripListChildBean>>("https://api.grouptrip.example/api/order/order/$id")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<TripListBean.TripListChildBean>>(){
                    override fun onError(response: Response<BaseResponse<TripListBean.TripListChildBean>>) {
                        super.onError(response)
                        getOrderDetailData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<TripListBean.TripListChildBean>>?) {
                        if (response != null) {
                            // upDataToken receives the body's code and two callbacks, and
                            // BaseViewModel decides which one runs. This first callback posts the
                            // body untouched.
                            upDataToken(response.body().code,{
                                getOrderDetailData.postValue(response.body())
                            },{
                                // The second callback changes the same body object in place. A
                                // body with code "401" reaches observers as "401_500", while any
                                // other code passes through unchanged.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                getOrderDetailData.postValue(response.body())
                            })
                        }else{
                            // A null response posts an empty BaseResponse(), the same way as in
                            // the SMS request.
                            getOrderDetailData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取订单扣款
    val getOrderDeductingAmountData = MutableLiveData<BaseResponse<TripListBean.DeductingAmountBean>>()

    /**
     * 获取订单扣款
     */
    fun getOrderDeductingAmount(id: String){
        globalScopeAsync {
            // This follows the same pattern as getOrderDetail, but calls the getAllQuotaByOrderId
            // path. The body is parsed as DeductingAmountBean.
            OkGo.get<BaseResponse<TripListBean.DeductingAmountBean>>("https://api.grouptrip.example/api/order/order/getAllQuotaByOrderId/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<TripListBean.DeductingAmountBean>>() {
                    override fun onError(response: Response<BaseResponse<TripListBean.DeductingAmountBean>>) {
                        super.onError(response)
                        getOrderDeductingAmountData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<TripListBean.DeductingAmountBean>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                getOrderDeductingAmountData.postValue(response.body())
                            },{
                                // The same 401-to-"401_500" rewrite is applied before posting.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                getOrderDeductingAmountData.postValue(response.body())
                            })
                        }else{
                            getOrderDeductingAmountData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * 文件上传
     */
    fun postFile(url: String,file: File,s:(resule:BaseResponse<String>)->Unit,f:(resule:BaseResponse<String>?)->Unit){
        // This is a multipart POST to a URL supplied by the caller, with the file sent under the
        // form field "file". Results go to the lambdas s and f rather than to a LiveData field, so
        // each caller gets its own reply.
        globalScopeAsync {
            OkGo.post<BaseResponse<String>>(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .isMultipart(true)
                .params("file",file)
                .execute(object :JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // f receives the body of the failed response, which is why its parameter
                        // type is nullable.
                        f(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            // Both upDataToken branches call s. So f runs only from onError or
                            // when the response is null, never for a server code such as "401".
                            upDataToken(response.body().code,{
                                s(response.body())
                            },{
                                // On this path s sees "401_500" instead of "401".
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                s(response.body())
                            })
                        }else{
                            // A null response reaches f as null, not as an empty BaseResponse.
                            f(null)
                        }
                    }
                })
        }
    }

    //获取费用项
    val getCostChargesData = MutableLiveData<BaseResponse<String>>()

    /**
     * 获取费用项
     */
    fun getCostCharges(id: String){
        globalScopeAsync {
            // This asks for the total of the extra costs of one order, summed by the sumByOrderId
            // path. The result is kept as a String inside BaseResponse.
            OkGo.get<BaseResponse<String>>("https://api.grouptrip.example/api/order/orderAdditionalCosts/sumByOrderId/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        getCostChargesData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                getCostChargesData.postValue(response.body())
                            },{
                                // The same code rewrite as in the other handlers.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                getCostChargesData.postValue(response.body())
                            })
                        }else{
                            getCostChargesData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取当前用户信息
    val getUserInformationMeData = MutableLiveData<BaseResponse<UserInformationBean>>()

    /**
     * 获取当前用户信息
     */
    fun getUserInformationMe(){
        globalScopeAsync {
            // Needs no argument, because the user is identified only by the head headers.
            OkGo.get<BaseResponse<UserInformationBean>>("https://api.grouptrip.example/api/platform/member/getCurrentUser")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<UserInformationBean>>(){
                    override fun onError(response: Response<BaseResponse<UserInformationBean>>) {
                        super.onError(response)
                        getUserInformationMeData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<UserInformationBean>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                getUserInformationMeData.postValue(response.body())
                            },{
                                // The same "401" to "401_500" rewrite before the user data is
                                // posted.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                getUserInformationMeData.postValue(response.body())
                            })
                        }else{
                            getUserInformationMeData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * 通知服务器提交日志
     */
    fun sendLog(log:String){
        globalScopeAsync {
            // The log text is placed in a map under the key "logs" so that it can be sent as a
            // request parameter.
            val map= HashMap<String,String>()
            map["logs"]=log
            // This goes to a different host and port from the other requests. Because of
            // isSpliceUrl(true), OkGo appends the params map to the URL query even though this is
            // a POST, so the log text travels in the query string while the body comes from
            // getRequestBody(null).
            OkGo.post<BaseResponse<String>>("https://203.0.113.10:9121/log")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(map)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    // Failure only runs JsonCallback's default handling. No LiveData or callback
                    // is told about it.
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        // the result of the log upload is ignored
                    }
                })
        }
    }

    //取消行程
    val cancelTripData = MutableLiveData<BaseResponse<String>>()

    /**
     * 取消行程
     */
    fun cancelTrip(tripId:String){
        globalScopeAsync {
            // This is a POST with the trip id in the path and a body built from
            // getRequestBody(null).
            OkGo.post<BaseResponse<String>>("https://api.grouptrip.example/api/order/order/cancel/${tripId}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        cancelTripData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                cancelTripData.postValue(response.body())
                            },{
                                // The same rewrite, so a cancel answered with "401" is seen as
                                // "401_500".
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                cancelTripData.postValue(response.body())
                            })
                        }else{
                            cancelTripData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    //登出
    val lgOutData = MutableLiveData<BaseResponse<String>>()

    /**
     * 登出
     */
    fun lgOut(){
        globalScopeAsync {
            // This is an HTTP DELETE. The access token is read from SPHelper under "accessToken"
            // when the coroutine runs, not when lgOut is called, and is placed in the query string
            // together with the client parameters.
            OkGo.delete<BaseResponse<String>>("https://api.grouptrip.example/api/uaa/oauth/token?access_token=${SPHelper.getString("accessToken")}&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        lgOutData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                lgOutData.postValue(response.body())
                            },{
                                // The same rewrite; observers of lgOutData handle "401_500" like
                                // the other screens.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                lgOutData.postValue(response.body())
                            })
                        }else{
                            lgOutData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    //开始行程
    val startTripData = MutableLiveData<BaseResponse<String>>()

    /**
     * 开始行程
     */
    fun startTrip(tripId:String,location:LocationBean){
        globalScopeAsync {
            // A missing longitude or latitude becomes an empty string. For example, coordinates
            // 116.4 and 39.9 give startPoint "116.4,39.9", while two null values give just ",".
            val lon:String=location.longitude?:""
            val lat:String=location.latitude?:""
            val map=HashMap<String, String?>()
            // poiName may be null, which is why the map's values are typed String?.
            map["startName"]=location.poiName
            map["startPoint"]="$lon,$lat"
            OkGo.post<BaseResponse<String>>("https://api.grouptrip.example/api/order/order/start/${tripId}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        startTripData.postValue(response.body())
                    }

                    // The success handling is identical to cancelTrip, but posts into
                    // startTripData.
                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                startTripData.postValue(response.body())
                            },{
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                startTripData.postValue(response.body())
                            })
                        }else{
                            startTripData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取mapId
    val getMapIdData = MutableLiveData<BaseResponse<MapBean>>()

    /**
     * 获取mapId
     */
    fun getMapId(id:String){
        globalScopeAsync {
            // This GET fetches the map parameters for the given id, parsed into MapBean.
            OkGo.get<BaseResponse<MapBean>>("https://api.grouptrip.example/api/order/carTrace/getMapParams/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MapBean>>(){
                    override fun onError(response: Response<BaseResponse<MapBean>>) {
                        super.onError(response)
                        getMapIdData.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<MapBean>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                getMapIdData.postValue(response.body())
                            },{
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                getMapIdData.postValue(response.body())
                            })
                        }else{
                            getMapIdData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //绑定行踪
    val bindOrderTrack = MutableLiveData<BaseResponse<String>>()

    /**
     * bindOrderTrack
     */
    fun bindOrderTrack(id:String,trackId:String){
        globalScopeAsync {
            // Both the order id and the track id are path segments of a GET. The LiveData property
            // and this method share the name bindOrderTrack, which Kotlin allows because one is a
            // property and the other a function.
            OkGo.get<BaseResponse<String>>("https://api.grouptrip.example/api/order/carTrace/bind/$id/$trackId")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        bindOrderTrack.postValue(response.body())
                    }

                    override fun onSuccess(response: Response<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.body().code,{
                                bindOrderTrack.postValue(response.body())
                            },{
                                // The same rewrite as in every other request with a LiveData
                                // result.
                                if (response.body().code=="401"){
                                    response.body().code="401_500"
                                }
                                bindOrderTrack.postValue(response.body())
                            })
                        }else{
                            bindOrderTrack.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    /**
     * 检查电话号码
     */
    fun checkPhone(phone:String,s:()->Unit={}):Unit{
        // An empty number shows a toast and returns before s, so nothing after validation runs.
        if (phone=="") {
            showToast(R.string.please_input_phone)
            return
        }
        // Only the length is checked. For example, "1380013800" (10 characters) is rejected, while
        // any string of 11 or more characters passes, even one that contains non-digits.
        if (phone.length < 11) {
            showToast(R.string.input_phone_error)
            return
        }

        // s defaults to an empty lambda, so calling checkPhone with only a number just validates
        // it and may show a toast.
        s()
    }

    /**
     * Sends the SMS request only after checkPhone accepts the number. For an empty or short
     * number, only a toast appears and getSmsVerificationCodeData gets no new value.
     */
    fun checkPhoneSms(phone: String) {
        checkPhone(phone,{
            getSmsVerificationCode(phone)
        })

    }
}
