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

import e.p.p_2

import g.k.a.a as EasyHttp
import g.k.a.c.b as CacheMode
import g.k.a.j.e_2

import java.io.File

/**
 * 所有http 请求都写在这里
 */
open class AllViewModel<T:BaseRepository>(context: Application):BaseViewModel<T>(context){

    //获取短信验证码
    val getSmsVerificationCodeData = p_2<BaseResponse<String>>()

    /**
     * 获取短信验证码
     */
    fun getSmsVerificationCode(phone: String){
        globalScopeAsync {
            EasyHttp.m("https://api.grouptrip.example/api/uaa/member/sms/${phone}")
                .cacheMode(CacheMode.NO_CACHE)
                .upRequestBody(getRequestBody(null))
                .execute(
                    object : JsonCallback<BaseResponse<String>>() {
                        override fun onError(response:  e_2<BaseResponse<String>>) {
                            super.onError(response)
                            getSmsVerificationCodeData.postValue(response.a())
                        }

                        override fun onSuccess(response:  e_2<BaseResponse<String>>?) {
                            if (response != null) {
                                getSmsVerificationCodeData.postValue(response.a())
                            }else{
                                getSmsVerificationCodeData.postValue(BaseResponse())
                            }
                        }
                    }
                )
        }
    }

    //获取订单详情
    val getOrderDetailData = p_2<BaseResponse<TripListBean.TripListChildBean>>()

    /**
     * 获取订单详情
     */
    fun getOrderDetail(id:String){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/order/order/$id")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<TripListBean.TripListChildBean>>(){
                    override fun onError(response: e_2<BaseResponse<TripListBean.TripListChildBean>>) {
                        super.onError(response)
                        getOrderDetailData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<TripListBean.TripListChildBean>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                getOrderDetailData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                getOrderDetailData.postValue(response.a())
                            })
                        }else{
                            getOrderDetailData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取订单扣款
    val getOrderDeductingAmountData = p_2<BaseResponse<TripListBean.DeDuCtIngAmountBean>>()

    /**
     * 获取订单扣款
     */
    fun getOrderDeductingAmount(id: String){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/order/order/getAllQuotaByOrderId/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<TripListBean.DeDuCtIngAmountBean>>() {
                    override fun onError(response: e_2<BaseResponse<TripListBean.DeDuCtIngAmountBean>>) {
                        super.onError(response)
                        getOrderDeductingAmountData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<TripListBean.DeDuCtIngAmountBean>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                getOrderDeductingAmountData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                getOrderDeductingAmountData.postValue(response.a())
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
        globalScopeAsync {
            EasyHttp.m(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .isMultipart(true)
                .params("file",file)
                .execute(object :JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        f(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                s(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                s(response.a())
                            })
                        }else{
                            f(null)
                        }
                    }
                })
        }
    }

    //获取费用项
    val getCostChargesData = p_2<BaseResponse<String>>()

    /**
     * 获取费用项
     */
    fun getCostCharges(id: String){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/order/orderAdditionalCosts/sumByOrderId/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        getCostChargesData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                getCostChargesData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                getCostChargesData.postValue(response.a())
                            })
                        }else{
                            getCostChargesData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取当前用户信息
    val getUserInformationMeData = p_2<BaseResponse<UserInformationBean>>()

    /**
     * 获取当前用户信息
     */
    fun getUserInformationMe(){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/platform/member/getCurrentUser")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<UserInformationBean>>(){
                    override fun onError(response: e_2<BaseResponse<UserInformationBean>>) {
                        super.onError(response)
                        getUserInformationMeData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<UserInformationBean>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                getUserInformationMeData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                getUserInformationMeData.postValue(response.a())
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
            val map= HashMap<String,String>()
            map["logs"]=log
            EasyHttp.m("http://203.0.113.10:9121/log")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(map)
                .isSpliceUrl(true)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        // the result of the log upload is ignored
                    }
                })
        }
    }

    //取消行程
    val cancelTripData = p_2<BaseResponse<String>>()

    /**
     * 取消行程
     */
    fun cancelTrip(tripId:String){
        globalScopeAsync {
            EasyHttp.m("https://api.grouptrip.example/api/order/order/cancel/${tripId}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        cancelTripData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                cancelTripData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                cancelTripData.postValue(response.a())
                            })
                        }else{
                            cancelTripData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    //登出
    val lgOutData = p_2<BaseResponse<String>>()

    /**
     * 登出
     */
    fun lgOut(){
        globalScopeAsync {
            EasyHttp.a("https://api.grouptrip.example/api/uaa/oauth/token?access_token=${SPHelper.getString("accessToken")}&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        lgOutData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                lgOutData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                lgOutData.postValue(response.a())
                            })
                        }else{
                            lgOutData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }

    //开始行程
    val startTripData = p_2<BaseResponse<String>>()

    /**
     * 开始行程
     */
    fun startTrip(tripId:String,location:LocationBean){
        globalScopeAsync {
            val lon:String=location.longitude?:""
            val lat:String=location.latitude?:""
            val map=HashMap<String, String?>()
            map["startName"]=location.poiName
            map["startPoint"]="$lon,$lat"
            EasyHttp.m("https://api.grouptrip.example/api/order/order/start/${tripId}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map))
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        startTripData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                startTripData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                startTripData.postValue(response.a())
                            })
                        }else{
                            startTripData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //获取mapId
    val getMapIdData = p_2<BaseResponse<MapBean>>()

    /**
     * 获取mapId
     */
    fun getMapId(id:String){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/order/carTrace/getMapParams/${id}")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<MapBean>>(){
                    override fun onError(response: e_2<BaseResponse<MapBean>>) {
                        super.onError(response)
                        getMapIdData.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<MapBean>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                getMapIdData.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                getMapIdData.postValue(response.a())
                            })
                        }else{
                            getMapIdData.postValue(BaseResponse())
                        }
                    }
                })
        }
    }


    //绑定行踪
    val bindOrderTrack = p_2<BaseResponse<String>>()

    /**
     * bindOrderTrack
     */
    fun bindOrderTrack(id:String,trackId:String){
        globalScopeAsync {
            EasyHttp.b("https://api.grouptrip.example/api/order/carTrace/bind/$id/$trackId")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onError(response: e_2<BaseResponse<String>>) {
                        super.onError(response)
                        bindOrderTrack.postValue(response.a())
                    }

                    override fun onSuccess(response: e_2<BaseResponse<String>>?) {
                        if (response != null) {
                            upDataToken(response.a().code,{
                                bindOrderTrack.postValue(response.a())
                            },{
                                if (response.a().code=="401"){
                                    response.a().code="401_500"
                                }
                                bindOrderTrack.postValue(response.a())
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
        if (phone=="") {
            showToast(R.string.please_input_phone)
            return
        }
        if (phone.length < 11) {
            showToast(R.string.input_phone_error)
            return
        }

        s()
    }

    fun checkPhoneSms(phone: String) {
        checkPhone(phone,{
            getSmsVerificationCode(phone)
        })

    }
}
