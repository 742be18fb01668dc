/*
 * Backs a screen for registering a member's car. It loads vehicle type dictionary lists, uploads a
 * vehicle picture, asks the server to recognise the vehicle type from a picture URL, and saves the
 * car with both driving license pages. Each request runs inside globalScopeAsync through OkGo with
 * the shared head headers, and reports its outcome by posting to one of the MutableLiveData fields
 * that the UI observes. checkFileAndCarId is the entry point for saving: it validates the inputs,
 * uploads whichever license pages are still local files through postFile, and only then calls
 * saveCar. loadingDialogState gets a non-null value before long work and is reset to null when
 * that work finishes.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.CarBrandBean
import com.android.groupsharetrip.bean.CheckCarBrandByPictureBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import java.io.File

/**
 * Every request method below handles its reply in the same way. A non-null reply is passed to
 * upDataToken with its code and two lambdas, and both lambdas deliver the body; the second lambda
 * first turns a "401" code into "401_500". A null reply is replaced with an empty BaseResponse, or
 * with null in putCarPicture. onError delivers whatever body the error response holds.
 */
class AddCarViewModel (context: Application) : AllViewModel<BaseRepository>(context) {

    /**
     * 保存用车信息返回值
     */
    val saveCarData = MutableLiveData<BaseResponse<String>>()

    /**
     * 车型返回值
     */
    val getCarBrandData = MutableLiveData<BaseResponse<List<CarBrandBean>>>()

    /**
     * 车系返回值
     */
    val getCarStyleData = MutableLiveData<BaseResponse<List<CarBrandBean>>>()

    /**
     * 车型图片上传
     */
    val putCarPictureData = MutableLiveData<BaseResponse<String>>()

    /**
     * Holds the vehicle type that checkCarBrandByPicture recognised, or an empty or error-body
     * BaseResponse when recognition produces no usable reply.
     */
    val checkCarBrandByPictureData = MutableLiveData<BaseResponse<CheckCarBrandByPictureBean>>()

    /**
     * 保存用车信息
     */
    fun saveCar(
        drivingLicense:String, drivingLicenseAuxiliaryPage:String, imageUrls:String, vehicleTypeId:String, vehicleType:String
        , success : (BaseResponse<String>) -> Unit, fail : (BaseResponse<String>) -> Unit
    ){
        // getRequestBody turns this map into the request body. All five values are sent exactly as
        // given, so an empty string, such as the URL from an upload that returned no msg, is sent
        // unchanged.
        val map = hashMapOf<String, Any>()
        map["drivingLicense"] = drivingLicense
        map["drivingLicenseAuxiliaryPage"] = drivingLicenseAuxiliaryPage
        map["imageUrls"] = imageUrls
        map["vehicleTypeId"] = vehicleTypeId
        map["vehicleType"] = vehicleType
        // saveCar posts to no LiveData itself; its result reaches the caller only through success
        // or fail, and callers decide where to post it.
        globalScopeAsync{
            OkGo.post<BaseResponse<String>>("https://api.service.example/api/platform/memberCar/save")//请求方式和请求url
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map)).execute(object : JsonCallback<BaseResponse<String>>(){
                    override fun onSuccess(e: Response<BaseResponse<String>>?) {
                        e?.apply {
                            upDataToken(body().code , {
                                success.invoke(body())
                            } , {
                                // On this path a reply with code "401" reaches success as
                                // "401_500", and any other code passes through unchanged.
                                if (body().code == "401"){
                                    body().code = "401_500"
                                }
                                success.invoke(body())
                            })
                        } ?: run {
                            // Reached only when the response object itself is null, because apply
                            // returns its non-null receiver; fail then gets an empty BaseResponse
                            // rather than null.
                            fail(BaseResponse<String>())
                        }

                    }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        // The error body is forwarded to fail as-is, so fail is the only callback
                        // that sees transport errors.
                        fail(response.body())
                    }

                })
        }
    }

    /**
     * 根据车辆图片识别车型
     */
    fun checkCarBrandByPicture(carPicturePathFileUrl:String){
        globalScopeAsync{
            val map = hashMapOf<String, Any>()
            // The picture URL is sent under the key vehicleType, the same key under which saveCar
            // sends the car's name.
            map["vehicleType"] = carPicturePathFileUrl
            OkGo.post<BaseResponse<CheckCarBrandByPictureBean>>("https://api.service.example/api/platform/memberCar/action/distinguishVehicleType")//请求方式和请求url
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(map)).execute(object : JsonCallback<BaseResponse<CheckCarBrandByPictureBean>>(){
                    override fun onSuccess(e: Response<BaseResponse<CheckCarBrandByPictureBean>>?) {
                        e?.apply {
                            upDataToken(body().code , {
                                // This method resets loadingDialogState to null on every outcome
                                // but never sets it, so any loading value shown during recognition
                                // is set elsewhere.
                                loadingDialogState.postValue(null)
                                checkCarBrandByPictureData.postValue(body())
                            } , {
                                if (body().code == "401"){
                                    body().code = "401_500"
                                }
                                loadingDialogState.postValue(null)
                                checkCarBrandByPictureData.postValue(body())
                            })
                        } ?: run {
                            loadingDialogState.postValue(null)
                            checkCarBrandByPictureData.postValue(BaseResponse<CheckCarBrandByPictureBean>())
                        }

                    }

                    override fun onError(response: Response<BaseResponse<CheckCarBrandByPictureBean>>) {
                        super.onError(response)
                        loadingDialogState.postValue(null)
                        checkCarBrandByPictureData.postValue(response.body())
                    }

                })
        }
    }

    /**
     * 检测车辆图片是否有更新
     * @param carFrontPagePath 行驶证主页图片路径
     * @param carSubPagePath 行驶证副页图片路径
     * @param carPicturePathFileUrl 车辆图片url
     */
    fun checkFileAndCarId(carFrontPagePath:String, carSubPagePath:String, carPicturePathFileUrl:String, carId:String, carName:String){
        //判断车辆图片路径是否为网络图片
        val frontOnServer = carFrontPagePath.contains("/platform")
        // A path that contains "/platform" counts as already uploaded and is used as its URL; any
        // other path must be an existing local file. For example, "/platform/a.jpg" gives true and
        // "/sdcard/DCIM/a.jpg" gives false.
        val subOnServer = carSubPagePath.contains("/platform")

        //判断车辆图片是否存在
        val drivingLicenseUploadUrl = "https://api.service.example/api/common/storage/upload/platform_member_drivingLicense"
        // The checks run in order and stop at the first failure: missing front page, then missing
        // sub page, then empty carId. Only one toast is shown, and nothing is uploaded or saved.
        if (!frontOnServer && !File(carFrontPagePath).exists()){
            showToast(R.string.error_photograph_the_front_page_of_the_driving_license)
            //提醒用户拍照行驶证主页照片
        }else if (!subOnServer && !File(carSubPagePath).exists()){
            showToast(R.string.error_photograph_the_sub_page_of_the_driving_license)
            //提醒用户拍照行驶证副页照片
        }else if (carId == ""){
            showToast(R.string.please_choose_car_type)
            //提醒用户选择车型
        }else {
            // The two flags give three cases: both pages remote, both pages local, or exactly one
            // page local.
            if (frontOnServer && subOnServer){
                //图片都不发生变更
                loadingDialogState.postValue("")
                // carId is sent as vehicleTypeId and carName as vehicleType. The success and fail
                // callbacks post identically, so observers of saveCarData can tell them apart only
                // by the response contents.
                saveCar(carFrontPagePath, carSubPagePath, carPicturePathFileUrl, carId, carName,{ r->
                    loadingDialogState.postValue(null)
                    saveCarData.postValue(r)
                }, { r->
                    loadingDialogState.postValue(null)
                    saveCarData.postValue(r)
                })
            }
            else if (!frontOnServer && !subOnServer){
                //图片都发生变更
                val file1 = File(carFrontPagePath)
                val file2 = File(carSubPagePath)
                var url1 = ""
                var url2 = ""
                loadingDialogState.postValue("")
                // The uploads run one after another, not in parallel. The sub page upload starts
                // only after the front page upload succeeds, and saveCar runs only after both
                // succeed. A failure at either step posts that failure response and ends the
                // chain.
                postFile("https://api.service.example/api/common/storage/upload/platform_member_drivingLicense", file1 , {response->
                    url1 = response?.msg ?: ""
                    postFile("https://api.service.example/api/common/storage/upload/platform_member_auxiliaryPage", file2 , {response->
                        url2 = response?.msg ?: ""
                        saveCar(url1, url2, carPicturePathFileUrl, carId, carName,{ r->
                            loadingDialogState.postValue(null)
                            saveCarData.postValue(r)
                        }, { r->
                            loadingDialogState.postValue(null)
                            saveCarData.postValue(r)
                        })
                    }, {response->
                        loadingDialogState.postValue(null)
                        saveCarData.postValue(response)
                    })
                }, {response->
                    loadingDialogState.postValue(null)
                    saveCarData.postValue(response)
                })
            }
            else {
                //一张变更一张没有变更
                val (file, url) = if (frontOnServer){
                    // Destructures to the one local file that must be uploaded and the remote path
                    // of the other page. For example, front "/platform/f.jpg" and sub
                    // "/sdcard/s.jpg" give file = /sdcard/s.jpg and url = "/platform/f.jpg".
                    Pair(File(carSubPagePath), carFrontPagePath)
                }else{
                    Pair(File(carFrontPagePath), carSubPagePath)
                }
                var url1 = ""
                var url2 = ""
                loadingDialogState.postValue("")
                // The endpoint follows the page being uploaded: the auxiliaryPage endpoint when
                // the sub page is local, the drivingLicense endpoint when the front page is
                // local.
                postFile(if (frontOnServer)"https://api.service.example/api/common/storage/upload/platform_member_auxiliaryPage" else drivingLicenseUploadUrl, file , {response->
                    val newUrl = response?.msg ?: ""
                    // Puts each URL back in its page's slot so that saveCar receives the front
                    // page first and the sub page second. In the example above, url1 =
                    // "/platform/f.jpg" and url2 is the newly uploaded URL.
                    if (frontOnServer){
                        url1 = url
                        url2 = newUrl
                    }else{
                        url1 = newUrl
                        url2 = url
                    }
                    saveCar(url1, url2, carPicturePathFileUrl, carId, carName,{ r->
                        loadingDialogState.postValue(null)
                        saveCarData.postValue(r)
                    }, { r->
                        loadingDialogState.postValue(null)
                        saveCarData.postValue(r)
                    })
                }, {response->
                    loadingDialogState.postValue(null)
                    // An upload failure skips saveCar and posts the upload's own response, so
                    // saveCarData can carry an upload error as well as a save result.
                    saveCarData.postValue(response)
                })
            }
        }
    }

    /**
     * 获取车型
     */
    fun getCarBrand() {
        globalScopeAsync {
            // Fetches a fixed dictionary list with a GET request; this method neither sets nor
            // clears loadingDialogState.
            OkGo.get<BaseResponse<List<CarBrandBean>>>("https://api.service.example/api/common/dict/list/vehicle_type")//请求方式和请求url
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<List<CarBrandBean>>>() {
                    override fun onSuccess(e: Response<BaseResponse<List<CarBrandBean>>>?) {
                        e?.apply {
                            upDataToken(body().code , {
                                getCarBrandData.postValue(body())
                            } , {
                                if (body().code == "401"){
                                    body().code = "401_500"
                                }
                                getCarBrandData.postValue(body())
                            })
                        } ?: run {
                            getCarBrandData.postValue(BaseResponse<List<CarBrandBean>>())
                        }

                    }

                    override fun onError(response: Response<BaseResponse<List<CarBrandBean>>>) {
                        super.onError(response)
                        getCarBrandData.postValue(response.body())
                    }

                })
        }
    }

    /**
     * 获取车系
     */
    fun getCarStyle(id:String) {
        globalScopeAsync {
            // id becomes the last path segment of the request, so an empty id requests the list
            // path with a trailing slash.
            OkGo.get<BaseResponse<List<CarBrandBean>>>("https://api.service.example/api/common/dict/list/$id")//请求方式和请求url
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(null)
                .execute(object : JsonCallback<BaseResponse<List<CarBrandBean>>>() {
                    override fun onSuccess(e: Response<BaseResponse<List<CarBrandBean>>>?) {
                        e?.apply {
                            upDataToken(body().code , {
                                getCarStyleData.postValue(body())
                            } , {
                                if (body().code == "401"){
                                    body().code = "401_500"
                                }
                                getCarStyleData.postValue(body())
                            })
                        } ?: run {
                            getCarStyleData.postValue(BaseResponse<List<CarBrandBean>>())
                        }

                    }

                    override fun onError(response: Response<BaseResponse<List<CarBrandBean>>>) {
                        super.onError(response)
                        getCarStyleData.postValue(response.body())
                    }

                })
        }
    }

    /**
     * 车型图片上传
     */
    fun putCarPicture(carPicturePath:String) {
        val file = File(carPicturePath)
        // Existence is checked before any network work starts. A missing file only shows a toast
        // and posts nothing to putCarPictureData.
        if (file.exists()){
            globalScopeAsync {
                // This method posts a visible text instead of the empty string used in
                // checkFileAndCarId, and both callbacks reset it to null.
                loadingDialogState.postValue("上传中...")
                // Sent as a multipart request with the picture under the form field "file".
                OkGo.post<BaseResponse<String>>("https://api.service.example/api/common/storage/upload/platform_member_vehiclePictures")//请求方式和请求url
                    .cacheMode(CacheMode.NO_CACHE)
                    .headers(head)
                    .isMultipart(true)
                    .params("file", file)
                    .execute(object : JsonCallback<BaseResponse<String>>() {
                        override fun onSuccess(e: Response<BaseResponse<String>>?) {
                            e?.apply {
                                // The loading state is cleared before upDataToken is called, so it
                                // is reset on both of upDataToken's paths.
                                loadingDialogState.postValue(null)
                                upDataToken(body().code , {
                                    putCarPictureData.postValue(body())
                                } , {
                                    if (body().code == "401"){
                                        body().code = "401_500"
                                    }
                                    putCarPictureData.postValue(body())
                                })
                            } ?: run {
                                loadingDialogState.postValue(null)
                                // Unlike the other methods, a null reply here posts null instead
                                // of an empty BaseResponse, so observers of putCarPictureData must
                                // handle a null value.
                                putCarPictureData.postValue(null)
                            }

                        }

                        override fun onError(response: Response<BaseResponse<String>>) {
                            super.onError(response)
                            loadingDialogState.postValue(null)
                            putCarPictureData.postValue(response.body())
                        }

                    })
            }
        }else{
            showToast(R.string.error_please_upload_the_photo_of_the_applicant_certified_vehicle)
        }
    }

}
