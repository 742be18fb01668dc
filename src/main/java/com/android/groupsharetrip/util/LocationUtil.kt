/*
 * Keeps one shared LocationBean that is filled from Baidu location fixes or from map drags. Fixes
 * that have a city are saved through SPHelper under "localAddress", and getLocation reads that
 * value back with Gson. startLocationCallBack arms a one-shot listener, and saveLocation calls it
 * on the next fix that has the needed data.
 */
package com.android.groupsharetrip.util

import com.android.groupsharetrip.bean.LocationBean
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import java.util.Date

object LocationUtil {

    /**
     * This one instance is changed in place and handed out by onMapTouchToMapLocation, and by
     * getLocation until something is stored. Callers that keep it will see later updates.
     */
    private val locationBean: LocationBean = LocationBean()

    private fun setLocation(locationBean: LocationBean) {
        SPHelper.put("localAddress", locationBean)
    }

    fun getLocation(): LocationBean {
        val itemString = SPHelper.getString("localAddress")
        // Before any location is stored, the in-memory bean is returned.
        if (itemString.isEmpty()) return locationBean
        // Once a value is stored, each call parses a new object that is separate from the
        // in-memory bean.
        return Gson().fromJson(itemString, LocationBean::class.java)
    }

    /**
     * 当拖动地图时更新 定位数据
     * @param centerLatLng LatLng
     * @param name String
     */
    fun onMapTouchToMapLocation(centerLatLng: LatLng, name: String): LocationBean {
        // Only the coordinates and POI name change here, and nothing is saved. The address fields
        // keep whatever the last fix set.
        locationBean.latLng = centerLatLng
        locationBean.latitude = centerLatLng.latitude.toString()
        locationBean.longitude = centerLatLng.longitude.toString()
        locationBean.poiName = name
        return locationBean
    }

    fun saveLocation(location: Any?) {
        if (location != null) {
            // Null or any other type is ignored without changing anything.
            if (location is BDLocation) {
                location.let {
                    locationBean.country = it.country ?: ""
                    locationBean.province = it.province ?: ""
                    locationBean.city = it.city ?: ""
                    locationBean.district = it.district ?: ""
                    locationBean.address = it.locationDescribe ?: ""
                    if (it.poiList?.isNotEmpty() == true) {
                        locationBean.poiName = it.poiList[0].name
                    } else {
                        // When there is no POI, the name becomes a single space, which still
                        // counts as non-empty in the completeness check below.
                        locationBean.poiName = " "
                    }
                    locationBean.latitude = it.latitude.toString()
                    locationBean.longitude = it.longitude.toString()
                    locationBean.street = it.street ?: ""
                    locationBean.streetNum = it.streetNumber ?: ""
                    locationBean.latLng = LatLng(it.latitude, it.longitude)
                    // A fix without a city updates only the in-memory bean, so getLocation can
                    // still return an older saved fix.
                    if (!locationBean.city.isNullOrEmpty()) {
                        setLocation(locationBean)
                    }

                    // 当 定位信息完整的时候 回调实时定位信息


                    val hasLocationData =
                        locationBean.poiName.isNotEmpty() && locationBean.latitude!!.isNotEmpty() && locationBean.longitude!!.isNotEmpty()
                    if (isRealTimeObtain && (onRealTimeLocationInterface != null) && hasLocationData) {
                        // The flag is cleared before the callback runs, so the listener receives
                        // at most one fix for each startLocationCallBack call.
                        isRealTimeObtain = false
                        onRealTimeLocationInterface?.obtainRealTimeLocation(locationBean)
                    }
                }
            }
        }
    }

    /**
     * Set by startLocationCallBack and cleared after the first delivery in saveLocation.
     */
    private var isRealTimeObtain: Boolean = false
    private var beginTime: Date? = null

    private var onRealTimeLocationInterface: OnRealTimeLocationInterface? = null

    /**
     * Calling this again replaces the earlier listener and arms the callback again.
     */
    fun startLocationCallBack(onRealTimeLocationInterface: OnRealTimeLocationInterface) {
        beginTime = Date(System.currentTimeMillis())
        isRealTimeObtain = true
        this.onRealTimeLocationInterface = onRealTimeLocationInterface
    }


    interface OnRealTimeLocationInterface {

        /**
         * 获取实时的定位信息
         */
        fun obtainRealTimeLocation(data: LocationBean?)

    }
}
