/*
 * Drives a Baidu map view and the Baidu location client for a screen that shows the user's
 * position and lets them pick a start point by dragging the map. onBaiduMap must run first: it
 * stores the map in shared companion state, locks rotation and starts a LocationClient. That
 * client's listener saves each fix to SPHelper and, while isAgainLocation is true, recentres the
 * camera through onCurrentLocation. onMapTouchMonitoring keeps a marker at the screen centre and
 * reverse-geocodes the centre on each finger lift, passing the first POI name to a text view and
 * the updateStartSearchInfo callback. removeOverLays, onStop and onDestoryMap tear this state
 * down.
 */
package com.android.groupsharetrip.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.LocationBean
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.location.Poi
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.google.gson.Gson

/**
 * All map, client, overlay and callback state lives in the companion, so every instance from
 * newInstance works on the same map and client; only mListener belongs to each instance.
 */
class BaiDuMapManager {
    companion object {
        /**
         * Set in onBaiduMap; every use goes through a safe call, so before that the methods
         * quietly do nothing.
         */
        private var mBaiduMap: BaiduMap? = null

        @SuppressLint("StaticFieldLeak")
        private var mLocationClient: LocationClient? = null
        /**
         * The one centre marker currently shown; addMarkerInScreenCenter removes it before adding
         * the next.
         */
        private var markerOverlay: Overlay? = null
        private var centerIcon: MarkerOptions? = null
        /**
         * Receives "fail" or "success" from onReceiveLocation for each fix delivered.
         */
        private var positioningSuccess: ((String) -> Unit)? = null
        private var updateCurrentLocationInfo: ((BDLocation) -> Unit)? = null
        private var updateStartSearchInfo: ((LocationBean) -> Unit)? = null
        /**
         * Holds every centre marker added since the last removeOverLays, including markers already
         * replaced, so removeOverLays can clear them all.
         */
        var overlayList = ArrayList<Overlay>()
        /**
         * While true, each new fix moves the camera to the user; a map touch sets it false so a
         * panned view is not pulled back, and onAgainLocation can turn following on again.
         */
        private var isAgainLocation = true
        private const val TAG = "BaiDuMapManager"
        fun newInstance() = BaiDuMapManager()
    }

    /**
     * Jumps the camera, without animation, to the last saved fix at zoom 18; when nothing is saved
     * Gson yields null and the map is left as it is.
     */
    private fun defaultMapLocationShow() {
        val locationInfo = SPHelper.getString("currentLocationInfo")
        val baiDuMapLocation = Gson().fromJson(locationInfo, BDLocation::class.java) ?: return
        val latLng =
            LatLng(baiDuMapLocation.latitude, baiDuMapLocation.longitude)
        val mapStatus = MapStatus.Builder().target(latLng).zoom(18f).build()
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus)
        mBaiduMap?.setMapStatus(mapStatusUpdate)
    }

    /**
     * Turns off rotation gestures and keeps pinch-zoom; its touch listener stops camera following
     * as soon as a finger goes down on the map.
     */
    private fun mapDoesNotAllowRotatio() {
        val uiSettings = mBaiduMap?.uiSettings
        uiSettings?.isRotateGesturesEnabled = false
        uiSettings?.isZoomGesturesEnabled = true
        mBaiduMap?.setOnMapTouchListener {
            if (it.action == MotionEvent.ACTION_DOWN)
                isAgainLocation = false
        }
    }

    fun onMapTouchMonitoring(
        context: Context,
        homeFragmentTvStartAddress: AppCompatTextView
    ) {
        // One GeoCoder serves every lift while this touch listener stays set; centerPoint is
        // shared by both lambdas, so the result handler uses the centre from the most recent lift.
        val geoCoder = GeoCoder.newInstance()
        var centerPoint: LatLng? = null

        mBaiduMap?.setOnMapTouchListener {
            // Only a finger lift starts a lookup; a drag sends many move events, and every
            // non-lift event just stops camera following.
            if (it.action == MotionEvent.ACTION_UP) {
                centerPoint =
                    mBaiduMap?.mapStatus?.target
                if (centerPoint != null) addMarkerInScreenCenter(centerPoint!!)
                // 发起反地理编码检索
                geoCoder.reverseGeoCode(
                    ReverseGeoCodeOption().location(
                        centerPoint
                    ).newVersion(1).radius(1)
                )
            } else isAgainLocation = false
        }

        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) = Unit

            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                // A null result or any error code shows a toast and leaves the text view and the
                // callback untouched.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error !== SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, "无法获取该地点信息", Toast.LENGTH_SHORT).show()
                    return
                }
                // An empty POI list ends quietly, without a toast, so the address text keeps its
                // previous value.
                if (reverseGeoCodeResult.poiList == null || reverseGeoCodeResult.poiList.isEmpty()) return
                TextUtil.tvSetText(homeFragmentTvStartAddress, reverseGeoCodeResult.poiList[0].name)
                // LocationUtil turns the lifted centre point and the first POI name into a
                // LocationBean, which goes to the updateStartSearchInfo callback if one is set.
                updateStartSearchInfo?.invoke(
                    LocationUtil.onMapTouchToMapLocation(
                        centerPoint!!,
                        reverseGeoCodeResult.poiList[0].name
                    )
                )
            }
        })
        //设置地图移动完成监听
        mBaiduMap?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {}
            override fun onMapStatusChangeStart(mapStatus: MapStatus?) {}
            override fun onMapStatusChange(mapStatus: MapStatus?) {}
            // When a drag or fling settles, the marker is redrawn at the final centre without the
            // jump animation, catching movement that happens after the finger lifts.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
                val target = mBaiduMap?.mapStatus?.target
                if (target != null) addMarkerInScreenCenter(target, isUpdateMarkerPosition = true)
            }
        })
    }

    /**
     * Registered with each LocationClient this instance starts; it runs for every fix the client
     * delivers at the scan interval.
     */
    private val mListener = object : BDAbstractLocationListener() {

        @SuppressLint("LogNotTimber")
        override fun onReceiveLocation(location: BDLocation) {
            // Only GPS and network fixes count as success; any other type reports "fail" and skips
            // saving, so the previously saved fix stays in place.
            if (location.locType != BDLocation.TypeGpsLocation
                && location.locType != BDLocation.TypeNetWorkLocation
            ) {
                Log.e(TAG, "------> Baidu Map positioning failed")
                positioningSuccess?.invoke("fail")
                return
            }

            Log.d(
                TAG,
                "纬度-->${location.latitude}    经度-->${location.longitude}    isAgainLocation-->$isAgainLocation"
            )
            // The fix is saved before onCurrentLocation runs because that method reads the
            // position back from SPHelper, not from this argument.
            SPHelper.put("currentLocationInfo", location)

            if (isAgainLocation) onCurrentLocation()
            updateCurrentLocationInfo?.invoke(location)
            mBaiduMap?.isMyLocationEnabled = true
            LocationUtil.saveLocation(location)
            positioningSuccess?.invoke("success")
            if (location.locType == BDLocation.TypeServerError) return

            // From here on the code only builds a multi-line description of the fix for the info
            // log; it changes no state.
            val sb = StringBuffer(256)
            sb.append("time : ")
            sb.append(location.time)
            sb.append("\nsysTime : ")
            sb.append(SystemClock.elapsedRealtime())
            sb.append("\nlocType : ")// 定位类型
            sb.append(location.locType)
            sb.append("\nlocType description : ")// *****对应的定位类型说明*****
            sb.append(location.locTypeDescription)
            sb.append("\nlatitude : ")// 纬度
            sb.append(location.latitude)
            sb.append("\nlongtitude : ")// 经度
            sb.append(location.longitude)
            sb.append("\nradius : ")// 半径
            sb.append(location.radius)
            sb.append("\nCountryCode : ")// 国家码
            sb.append(location.countryCode)
            sb.append("\nProvince : ")// 获取省份
            sb.append(location.province)
            sb.append("\nCountry : ")// 国家名称
            sb.append(location.country)
            sb.append("\ncitycode : ")// 城市编码
            sb.append(location.cityCode)
            sb.append("\ncity : ")// 城市
            sb.append(location.city)
            sb.append("\nDistrict : ")// 区
            sb.append(location.district)
            sb.append("\nTown : ")// 乡镇
            sb.append(location.town)
            sb.append("\nStreet : ")// 街道
            sb.append(location.street)
            sb.append("\naddr : ")// 地址信息
            sb.append(location.addrStr)
            sb.append("\nStreetNumber : ")
            sb.append(location.streetNumber)
            sb.append("\nUserIndoorState: ")// *****返回用户室内外判断结果*****
            sb.append(location.userIndoorState)
            sb.append("\nDirection(not all devices have value): ")
            sb.append(location.direction)// 方向
            sb.append("\nlocationdescribe: ")
            sb.append(location.locationDescribe)// 位置语义化信息
            sb.append("\nPoi: ")// POI信息
            if (location.poiList != null && !location.poiList.isEmpty()) {
                for (index in location.poiList.indices) {
                    val poi = location.poiList[index] as Poi
                    sb.append("poiName:")
                    sb.append(poi.name)
                    sb.append(", ")
                    sb.append("poiTag:")
                    sb.append(
                        """
                        ${poi.tags}
                        """.trimIndent()
                    )
                }
            }
            if (location.poiRegion != null) {
                sb.append("PoiRegion: ") // 返回定位位置相对poi的位置关系
                val poiRegion = location.poiRegion
                sb.append("DirectionDesc:")
                sb.append(poiRegion.derectionDesc).append("; ") // 获取POIREGION的位置关系
                sb.append("Name:")
                sb.append(poiRegion.name).append("; ") // 获取POIREGION的名字字符串
                sb.append("Tags:")
                sb.append(poiRegion.tags).append("; ") // 获取POIREGION的类型
            }
            when {
                location.locType == BDLocation.TypeGpsLocation -> {
                    sb.append("\nspeed : ")
                    sb.append(location.speed) // 单位：公里每小时
                    sb.append("\nsatellite : ")
                    sb.append(location.satelliteNumber)
                    sb.append("\nheight : ")
                    sb.append(location.altitude) // 单位：米
                    sb.append("\ngps status : ")
                    sb.append(location.gpsAccuracyStatus)
                    sb.append("\ndescribe : ")
                    sb.append("gps定位成功")
                }
                location.locType == BDLocation.TypeNetWorkLocation -> {
                    if (location.hasAltitude()) { // *****如果有海拔高度*****
                        sb.append("\nheight : ")
                        sb.append(location.altitude) // 单位：米
                    }
                    sb.append("\noperationers : ")// 运营商信息
                    sb.append(location.operators)
                    sb.append("\ndescribe : ")
                    sb.append("网络定位成功")
                }
                location.locType == BDLocation.TypeOffLineLocation -> {
                    sb.append("\ndescribe : ")
                    sb.append("离线定位成功，离线定位结果也是有效的")
                }
                location.locType == BDLocation.TypeServerError -> {
                    sb.append("\ndescribe : ")
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因")
                }
                location.locType == BDLocation.TypeNetWorkException -> {
                    sb.append("\ndescribe : ")
                    sb.append("网络不同导致定位失败，请检查网络是否通畅")
                }
                location.locType == BDLocation.TypeCriteriaException -> {
                    sb.append("\ndescribe : ")
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机")
                }
            }
            Log.i("BaiDuMapManager---1", sb.toString())
        }

        @SuppressLint("LogNotTimber")
        override fun onLocDiagnosticMessage(
            locType: Int,
            diagnosticType: Int,
            diagnosticMessage: String
        ) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage)
            // The message depends on the pair of location type and diagnostic type; a pair not
            // listed below logs only the prefix.
            val sb = StringBuffer(256)
            sb.append("诊断结果: ")
            when (locType) {
                BDLocation.TypeCriteriaException -> when (diagnosticType) {
                    4 -> {
                        sb.append("定位失败，无法获取任何有效定位依据")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                    5 -> {
                        sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位")
                        sb.append(diagnosticMessage)
                    }
                    6 -> {
                        sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                    7 -> {
                        sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                    9 -> {
                        sb.append("定位失败，无法获取任何有效定位依据")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                }
                // 离线定位失败
                67 -> when (diagnosticType) {
                    3 -> {
                        sb.append("定位失败，请您检查您的网络状态")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                }
                BDLocation.TypeNetWorkLocation -> when (diagnosticType) {
                    1 -> {
                        sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                    2 -> {
                        sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                }
                BDLocation.TypeServerError -> when (diagnosticType) {
                    8 -> {
                        sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限")
                        sb.append(
                            """
                            $diagnosticMessage
                            """.trimIndent()
                        )
                    }
                }
            }
            Log.i(TAG, sb.toString())
        }

        override fun onConnectHotSpotMessage(connectHotSpotMessage: String, hotSpotState: Int) {
            super.onConnectHotSpotMessage(connectHotSpotMessage, hotSpotState)
        }
    }

    /**
     * Passing true lets the next fixes recentre the camera again after the user has panned away.
     */
    fun onAgainLocation(isAgainLocation: Boolean) {
        Companion.isAgainLocation = isAgainLocation
    }

    /**
     * Must run before the other methods, since it stores the map they all use; it also restarts
     * positioning, replacing any running client, and returns the stored map.
     */
    fun onBaiduMap(
        homeFragmentMapView: TextureMapView,
        context: Context
    ): BaiduMap {
        homeFragmentMapView.showZoomControls(false)
        mBaiduMap = homeFragmentMapView.map

        mapDoesNotAllowRotatio()
        mBaiduMap?.apply {
            mapType = BaiduMap.MAP_TYPE_NORMAL
            startMyPositioning(this, context)
        }
        return mBaiduMap!!
    }

    @SuppressLint("LogNotTimber")
    fun onCurrentLocation(zoom: Float = 18f) {
        // This reads the fix saved under currentLocationInfo by onReceiveLocation; before the
        // first fix there is none, and nothing moves.
        val location = Gson().fromJson(
            SPHelper.getString("currentLocationInfo"),
            BDLocation::class.java
        ) ?: return
        val latLng =
            LatLng(location.latitude, location.longitude)
        // Zoom 18 is the fixed follow-me level, so each call resets any zoom the user chose,
        // unless the caller passes the zoom to keep.
        val mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, zoom)
        // The saved accuracy radius and heading feed the my-location marker, which the map draws
        // only while isMyLocationEnabled is true.
        val locData = MyLocationData.Builder()
            .accuracy(location.radius) // 此处设置开发者获取到的方向信息，顺时针0-360
            .direction(location.direction)
            .latitude(location.latitude)
            .longitude(location.longitude)
            .build()
        mBaiduMap?.apply {
            animateMapStatus(mapStatusUpdate)
            setMyLocationData(locData)
        } ?: Log.e(TAG, "onCurrentLocation:请先创建map对象")
    }

    @SuppressLint("LogNotTimber")
    fun onDestoryMap(isShootScreen: Boolean = false) {
        // Unregisters this instance's mListener, so the listener is detached only when this is
        // called on the instance that started positioning.
        mLocationClient?.apply {
            unRegisterLocationListener(mListener)
            stop()
        } ?: Log.e(TAG, "onDestoryMap:请先创建LocationClient对象")
        // Passing true leaves the my-location layer shown; overlays and the touch listener are
        // still cleared.
        if (!isShootScreen) mBaiduMap?.isMyLocationEnabled = false
        removeOverLays()
        mBaiduMap?.setOnMapTouchListener(null)
    }

    /**
     * After zooming, the camera is recentred on the saved fix at the new zoom. The touch and status-change
     * listeners are then detached, so the centre marker stops following drags until
     * onMapTouchMonitoring runs again.
     */
    fun onSetMapZoom(isMagnification: Boolean) {
        // Reading the zoom back keeps the recentring at the new level, for example 19 after
        // zooming in from 18, instead of resetting to 18.
        if (isMagnification) mBaiduMap?.setMapStatus(MapStatusUpdateFactory.zoomIn())
        else mBaiduMap?.setMapStatus(MapStatusUpdateFactory.zoomOut())
        onCurrentLocation(mBaiduMap?.mapStatus?.zoom ?: 18f)
        mBaiduMap?.setOnMapTouchListener(null)
        mBaiduMap?.setOnMapStatusChangeListener(null)
    }

    /**
     * Stops location updates but leaves mListener registered on the client; any exception thrown
     * by stop is ignored.
     */
    fun onStop() {
        try {
            mLocationClient?.stop()
        } catch (e: Exception) {
        }
    }

    /**
     * Replaces any callback set earlier; only one receiver is kept.
     */
    fun positioningState(positioningSuccess: (String) -> Unit) {
        Companion.positioningSuccess = positioningSuccess
    }

    /**
     * Clears the centre markers and detaches the status-change listener, so no marker follows the
     * map until onMapTouchMonitoring runs again.
     */
    fun removeOverLays() {
        markerOverlay?.remove()
        mBaiduMap?.run {
            removeOverLays(overlayList) // Removes the tracked overlays from the map
        }
        for (overlay in overlayList) {
            overlay.remove() // Removes each tracked overlay
        }
        // Emptying the list after removal keeps it from holding overlays that are no longer on the
        // map.
        overlayList.clear()
        mBaiduMap?.setOnMapStatusChangeListener(null)
    }

    fun updateCurrentLocitionInfo(updateCurrentLocationInfo: (BDLocation) -> Unit) {
        Companion.updateCurrentLocationInfo = updateCurrentLocationInfo
    }

    fun updateStartSearchInfo(updateStartSearchInfo: (LocationBean) -> Unit) {
        Companion.updateStartSearchInfo = updateStartSearchInfo
    }

    /**
     * Each call stops the previous LocationClient, then builds a new one from the given context and
     * stores it in the shared field.
     */
    private fun startMyPositioning(
        map: BaiduMap,
        context: Context
    ) {
        map.isMyLocationEnabled = true
        // init core class
        mLocationClient?.stop()
        mLocationClient = LocationClient(context)
        // Set up location parameters before request location
        val option = LocationClientOption().apply {
            // Use GPS for positioning
            openGps = true
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            // Fixes come back in gcj02 coordinates, and the LatLng values built from them go to
            // the map without conversion.
            setCoorType("gcj02")
            // Interval in milliseconds between repeated fixes, so onReceiveLocation runs about
            // every three seconds while the client is running.
            scanSpan = 3000
            // The address, description and POI options fill the address, describe and POI parts of
            // the log text built in onReceiveLocation.
            setIsNeedAddress(true)
            setLocationNotify(true)
            setIsNeedLocationDescribe(true) // When set to true, the positioning result will have location and description information.
            setIsNeedLocationPoiList(true) // When set to true, positioning results will have POI information
        }
        mLocationClient?.setLocOption(option)
        mLocationClient?.registerLocationListener(mListener)
        mLocationClient?.start() //Upon success, "onReceiveLocation()" will be executed.
    }

    /**
     * Draws the start marker at the given point and pins it to the pixel that point occupies, so
     * it stays still on screen while the map moves beneath; given the map centre, it stays at
     * screen centre.
     */
    fun addMarkerInScreenCenter(
        centerPoint: LatLng,
        isUpdateMarkerPosition: Boolean = false,
        isToJumpTab: Boolean = false
    ) {
        markerOverlay?.remove()

        // Get the projection coordinate point of the screen center point
        val screenPoint: Point? = mBaiduMap?.projection?.toScreenLocation(centerPoint)
        centerIcon = MarkerOptions()
            .position(centerPoint)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_marker))
            .draggable(false)
            .fixedScreenPosition(screenPoint)
        // Only a plain call, as after a finger lift, plays the jump animation; status-change
        // updates and tab jumps place the marker without it.
        if (!isUpdateMarkerPosition && !isToJumpTab)
            centerIcon?.animateType(MarkerOptions.MarkerAnimateType.jump)

        markerOverlay = mBaiduMap?.addOverlay(centerIcon)

        // The new marker is tracked in overlayList so removeOverLays can take it off later.
        markerOverlay?.let {
            overlayList.add(it)
        }
    }
}
