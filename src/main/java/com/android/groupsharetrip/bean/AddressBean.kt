/*
 * Converts Baidu location fixes and POI search results into SearchAddressListBean, a serializable
 * address whose fields default to empty strings, zero or null. Each conversion builds and returns
 * a new object and leaves its receiver unchanged, so a throwaway instance is enough to call it.
 */
package com.android.groupsharetrip.bean

import com.baidu.location.BDLocation
import com.baidu.mapapi.search.core.PoiInfo
import java.io.Serializable

/**
 * 地址相关 bean
 */
class AddressBean :Serializable {

    /**
     * 定位信息 Bean 转为 自定义Poi信息
     */
    fun onBDLocationToAddressBean(locationBean: BDLocation):SearchAddressListBean{
        val searchAddressListBean=SearchAddressListBean()
        // Uses the first POI's name; an empty or missing list, a null first entry or a null name
        // all give an empty string.
        searchAddressListBean.name= if(locationBean.poiList.isNullOrEmpty()||locationBean.poiList[0] == null) "" else locationBean.poiList[0].name ?: ""
        // Coordinates are kept as decimal strings, e.g. 31.23 becomes "31.23"; every field not set
        // here stays empty.
        searchAddressListBean.latitude= locationBean.latitude.toString()
        searchAddressListBean.longitude= locationBean.longitude.toString()
        return searchAddressListBean
    }

    class SearchAddressListBean:Serializable{
        var poiId:String=""// 地址 ID
        var detailedAddress:String="" //详细地址
        var simpleAddress:String=""//简单地址（用于显示在地图）
        var province:String=""//省
        var city:String=""//市
        var district:String=""//区
        var name:String=""//地址名
        var address:String=""//地址
        var latitude:String=""//纬度
        var longitude:String=""//经度
        var adCode:String=""//Adcode
        var typeCode:String=""//地址代码
        var type:Int=0//百度自定义算法地址8种类型
        var distance:Double=0.0//当前位置至检索地点的距离，周边检索时有效。单位：米
        var latLng:Any?=null //地址轨迹
        /**
         * 搜索的 PoiInfo 类型转换成 AddressBean 自定义的  SearchAddressList 类型
         */
        fun onPoiInfoTypeConversionAddressBeanType(poiInfo: PoiInfo):Serializable{
            // District and city both take poiInfo.city, and address, detailedAddress and
            // simpleAddress all take poiInfo.address; the result is typed Serializable, so callers
            // cast it back.
            val result=SearchAddressListBean()
            //名称
            result.name= poiInfo.name ?:""
            //地点
            result.district= poiInfo.city ?: ""
            //地址
            result.address= poiInfo.address ?:""
            //地址代码
            result.adCode= poiInfo.adCode.toString()
            //地点代码
            result.typeCode= poiInfo.postCode ?:""
            //地址 ID
            result.poiId= poiInfo.uid ?:""
            //纬度
            result.latitude= poiInfo.location.latitude.toString()
            //经度
            result.longitude= poiInfo.location.longitude.toString()
            //城市
            result.city= poiInfo.city ?:""
            //省
            result.province= poiInfo.province ?:""
            //详细地址
            result.detailedAddress= poiInfo.address ?:""
            //距离
            result.distance= poiInfo.distance
            //简单地址
            result.simpleAddress= poiInfo.address ?:""
            return result
        }
    }
}
