/*
 * Fetches the member's car list one page at a time and deletes a car by id. Each server reply is
 * published through LiveData for a screen to observe. Both requests run inside globalScopeAsync
 * through OkGo, with caching off and the shared head headers. A success reply's code goes to
 * upDataToken with two callbacks, and both callbacks post the body. A null success response posts
 * an empty BaseResponse, and onError posts the failed response's body as it is.
 */
package com.android.groupsharetrip.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.groupsharetrip.base.AllViewModel
import com.android.groupsharetrip.bean.CarListBean
import com.android.groupsharetrip.network.BaseRepository
import com.android.groupsharetrip.network.BaseResponse
import com.android.groupsharetrip.network.JsonCallback
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response

class CarManagerActivityViewModel (context: Application) : AllViewModel<BaseRepository>(context) {
    /**
     * Observers get each car-list reply, including an empty BaseResponse when the success response
     * is null.
     */
    val getMyCarListData = MutableLiveData<BaseResponse<List<CarListBean>?>>()
    val deleteCarData = MutableLiveData<BaseResponse<String>>()

    fun getMyCarList(current:Int,size:Int){
        val params = HttpParams()
        // Paging values are sent as strings; the true argument replaces any earlier value under
        // the same key.
        params.put("current",current.toString(), true)
        params.put("size",size.toString(), true)
        globalScopeAsync{
            com.lzy.okgo.OkGo.get<BaseResponse<List<CarListBean>?>>( "https://wx.carshare.example/api/platform/memberCar/getCurrentUserList")
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .params(params)
                .execute(object :JsonCallback<BaseResponse<List<CarListBean>?>>(){
                    override fun onSuccess(response: Response<BaseResponse<List<CarListBean>?>>?) {

                        if (response != null) {
                            upDataToken(response.body().code,{
                                getMyCarListData.postValue(response.body())
                            },{
                                // Only the second upDataToken callback rewrites a "401" code to
                                // "401_500" before posting, so observers see "401_500" on this
                                // path.
                                if ( response.body().code=="401"){
                                    response.body().code = "401_500"
                                }
                                getMyCarListData.postValue(response.body())

                            })
                        }else{
                            getMyCarListData.postValue( BaseResponse())
                        }
                    }

                    override fun onError(response: Response<BaseResponse<List<CarListBean>?>>) {
                        super.onError(response)
                        // The body is posted without any code rewrite.
                        getMyCarListData.postValue(response.body())

                    }
                })

        }

    }

    fun deleteCar(id:String){
        globalScopeAsync{
            // The car id is the last path segment, so id "42" targets .../delete/42. The request
            // body comes from getRequestBody(null).
            com.lzy.okgo.OkGo.delete<BaseResponse<String>>( "https://wx.carshare.example/api/platform/memberCar/delete/"+id)
                .cacheMode(CacheMode.NO_CACHE)
                .headers(head)
                .upRequestBody(getRequestBody(null))
                .execute(object :JsonCallback<BaseResponse<String>>(){ override fun onSuccess(response: Response<BaseResponse<String>>?) {

                    if (response != null) {
                        upDataToken(response.body().code,{
                            deleteCarData.postValue(response.body())
                        },{
                            // This follows the list request: a "401" code becomes "401_500" only
                            // in this callback.
                            if ( response.body().code=="401"){
                                response.body().code = "401_500"
                            }
                            deleteCarData.postValue(response.body())

                        })
                    }else{
                        deleteCarData.postValue( BaseResponse())
                    }
                }

                    override fun onError(response: Response<BaseResponse<String>>) {
                        super.onError(response)
                        deleteCarData.postValue(response.body())

                    }
                })

        }

    }
}
