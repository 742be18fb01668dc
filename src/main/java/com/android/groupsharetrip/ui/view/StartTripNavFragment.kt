/*
 * Shows a driving route between two points on a Baidu map inside a fragment. Arguments supply the
 * start and end as "longitude,latitude" strings, plus a start-trip flag and distance and time
 * text. Once the base class delivers the bundle, the map is set up and a driving search is issued.
 * The search callback picks a route line and draws the polyline, end marker, car marker and an
 * info window; for the flag value "1" it then fits the camera to both points. Overlays and the
 * search object are held in fields so onDestroy can release them, and lifecycle calls are
 * forwarded to the map view.
 */
package com.android.groupsharetrip.ui.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseFragment
import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.util.BaiDuMapManager
import com.android.groupsharetrip.util.CalculateUtil
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteLine
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult

import java.util.ArrayList

/**
 * 百度地图，地图路径规划代码
 */
class StartTripNavFragment : BaseFragment() {
    private val TAG = "StartTripNavFragment"
    /**
     * Read lazily from arguments on first access and expected as "longitude,latitude"; a missing
     * key yields "0,0", which later parses to the point (0, 0).
     */
    private val startPoint by lazy { arguments?.getString("type") ?: "0,0" }
    private val endPoint by lazy { arguments?.getString("type_b") ?: "0,0" }
    /**
     * The value "1" configures the map view directly and fits the camera to both route ends; any
     * other value takes the map from BaiDuMapManager and moves the car marker on location updates
     * instead.
     */
    private val isStartTrip by lazy { arguments?.getString("start_trip") ?: "1" }
    /**
     * Distance and time arrive as text and are only passed through CalculateUtil for the info
     * window; "1" is used when the argument is absent.
     */
    private val mDistance by lazy { arguments?.getString("distance") ?: "1" }
    private val mTime by lazy { arguments?.getString("time") ?: "1" }
    private var mBaiduMap: BaiduMap? = null
    private val mBaiDuMapManager by lazy { BaiDuMapManager.newInstance() }
    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    /**
     * Overlay handles kept so onDestroy can remove them; startAddOverlay is also replaced on every
     * location update when the flag is not "1".
     */
    private var startAddOverlay: Overlay? = null
    private var endAddOverlay: Overlay? = null
    private var passAddOverlay: Overlay? = null
    private var mMapTrajectory: Overlay? = null

    override fun getLayoutId(): Int {
        return R.layout.start_trip_nav_fragment
    }

    override fun initDataBundle(bundle: Bundle?) {
        super.initDataBundle(bundle)

        // The map view must receive onCreate before its map is read below and before route
        // planning adds overlays.
        requireView().findViewById<TextureMapView>(R.id.navi_view).onCreate(requireContext(), bundle)
        if (isStartTrip == "1") {
            requireView().findViewById<TextureMapView>(R.id.navi_view).showZoomControls(false)
            mBaiduMap = requireView().findViewById<TextureMapView>(R.id.navi_view).map
            val uiSetting = mBaiduMap?.uiSettings
            uiSetting?.setRotateGesturesEnabled(false)
            uiSetting?.setZoomGesturesEnabled(true)
        } else {
            // Every later use of mBaiduMap is a safe call, so a null map from the manager leaves
            // the screen empty rather than failing.
            mBaiduMap = mBaiDuMapManager.onBaiduMap(
                requireView().findViewById(R.id.navi_view),
                requireContext()
            )
        }
        // Planning runs only after mBaiduMap is assigned, because the search callback draws onto
        // it.
        onRoutePlanning()
    }

    override fun initView() {
        super.initView()
        infoWindow = layoutInflater.inflate(R.layout.route_distance_view, null)
        endPointWindow = layoutInflater.inflate(R.layout.route_end_point_view, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes what addSignAndDrawTrajectory put on the map; each handle is still null if the
        // route callback never ran.
        startAddOverlay?.remove()
        endAddOverlay?.remove()
        passAddOverlay?.remove()
        mMapTrajectory?.remove()
        mBaiduMap?.isMyLocationEnabled = false
        // routePlanSearch is only created in onActualRoutePath, so it is null when planning never
        // started.
        routePlanSearch?.destroy()
    }

    override fun onDestroyView() {
        // The map view is destroyed before the fragment view goes away.
        requireView().findViewById<TextureMapView>(R.id.navi_view).onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The map view pauses only when told; onResume below mirrors this.
        requireView().findViewById<TextureMapView>(R.id.navi_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextureMapView>(R.id.navi_view).onResume()
    }

    /**
     * 显示模式
     */
    fun showMode() {
        // Both points are set together in onRoutePlanning, so before that this call does nothing.
        if (startLatLng != null && endLatLng != null) {
            centerOnStartPoint(startLatLng!!)
        }
    }

    /**
     * 居中到起点，或定位到当前位置
     */
    private fun centerOnStartPoint(latLng: LatLng) {
        if (isStartTrip == "1") {
            // 创建插入点坐标集合
            val mLatLngBounds = LatLngBounds.Builder().include(latLng).build()
            // 更新指定区域范围视野
            val mapStatusUpdateBounds = MapStatusUpdateFactory.newLatLngBounds(mLatLngBounds)
            mBaiduMap?.setMapStatus(mapStatusUpdateBounds)
        } else {
            mBaiDuMapManager.onCurrentLocation()
        }
    }

    private var routePlanSearch: RoutePlanSearch? = null
    lateinit var infoWindow: View
    lateinit var endPointWindow: View

    /**
     * 路径规划
     */
    @SuppressLint("LogNotTimber")
    private fun onRoutePlanning() {
        val startPointParts = startPoint.split(",")
        val endPointParts = endPoint.split(",")
        // Parts are longitude first: for "116.40,39.91", index 1 gives latitude 39.91 and index 0
        // gives longitude 116.40.
        startLatLng = LatLng(startPointParts[1].toDouble(), startPointParts[0].toDouble())
        endLatLng = LatLng(endPointParts[1].toDouble(), endPointParts[0].toDouble())

        //发起驾车路径规划请求
        if (startLatLng != null && endLatLng != null) {
            onActualRoutePath(startLatLng!!, endLatLng!!)
        }
    }

    /**
     * 实际驾车规划路线方法
     */
    private fun onActualRoutePath(startLatLng: LatLng, endLatLng: LatLng) {
        val options = DrivingRoutePlanOption().from(PlanNode.withLocation(startLatLng))
            .to(PlanNode.withLocation(endLatLng))
        // A new search object is created per call and stored so onDestroy can destroy it.
        routePlanSearch = RoutePlanSearch.newInstance()
        routePlanSearch?.apply {
            setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
                override fun onGetWalkingRouteResult(result: WalkingRouteResult?) {
                    Log.i(TAG, "onGetWalkingRouteResult")
                }

                override fun onGetTransitRouteResult(result: TransitRouteResult?) {
                    Log.i(TAG, "onGetTransitRouteResult")
                }

                override fun onGetMassTransitRouteResult(result: MassTransitRouteResult?) {
                    Log.i(TAG, "onGetMassTransitRouteResult")
                }

                // Only the driving callback acts, since only drivingSearch is issued; a result
                // whose error is not NO_ERROR leaves the map unchanged.
                override fun onGetDrivingRouteResult(result: DrivingRouteResult) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // The first route line is preferred; only when it is null is the second
                        // tried, and if that is null too the user is told to restart the trip.
                        var routeLine: DrivingRouteLine? = result.routeLines[0]
                        if (routeLine == null) {
                            Log.i("RouteLines:", "路线1为空")
                            if (result.routeLines[1] == null) {
                                showToast("未找到合适的路线，请重新开启行程")
                                return
                            } else {
                                routeLine = result.routeLines[1]
                            }
                        }
                        // Here startLatLng and endLatLng are the parameters of onActualRoutePath,
                        // while onMapZoom below reads the fragment's fields through the labelled
                        // this; both hold the same points.
                        addSignAndDrawTrajectory(startLatLng, endLatLng, routeLine!!)
                        if (isStartTrip == "1") {
                            onMapZoom(
                                this@StartTripNavFragment.startLatLng!!,
                                this@StartTripNavFragment.endLatLng!!
                            )
                        }
                    }
                }

                override fun onGetIndoorRouteResult(result: IndoorRouteResult?) {
                    Log.i(TAG, "onGetIndoorRouteResult")
                }

                override fun onGetBikingRouteResult(result: BikingRouteResult?) {
                    Log.i(TAG, "onGetBikingRouteResult")
                }
            })
        }
        routePlanSearch?.drivingSearch(options)
    }

    /**
     * 打标位置，画轨迹
     */
    private fun addSignAndDrawTrajectory(
        startLatLng: LatLng,
        endLatLng: LatLng,
        selectedRouteLine: DrivingRouteLine
    ) {
        // Sets up the my-location layer before drawing, so the live position is shown with a small
        // car icon in following mode.
        setNullStartMarker()
        val pointList = ArrayList<LatLng>()
        // The polyline begins at the requested start and then appends every waypoint of each step
        // in order, so it starts at the start point even if the first step's waypoints do not.
        pointList.add(startLatLng)
        val steps = selectedRouteLine.allStep
        for (step in steps) {
            step.wayPoints.forEach {
                pointList.add(it)
            }
        }

        val startMarker =
            MarkerOptions().position(pointList[0]).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.ic_trip_car)
            )
                .perspective(true)
        val endMarker =
            MarkerOptions().position(endLatLng)
                .icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.icon_end_address_b
                    )
                )
                .perspective(true)
        // The info window sits on the start point until a location update moves it.
        addInfoWindow(startLatLng)
        // 绘制线条
        val polylineOptions = PolylineOptions()
            .points(pointList)
            .width(16)
            .customTexture(BitmapDescriptorFactory.fromAsset("route.png"))
        mMapTrajectory = mBaiduMap?.addOverlay(polylineOptions)

        endAddOverlay = mBaiduMap?.addOverlay(endMarker)
        startAddOverlay = mBaiduMap?.addOverlay(startMarker)
        // For a flag other than "1", each update removes the previous car marker, adds one at the
        // reported position and shows the info window there, so startAddOverlay always holds the
        // newest marker.
        mBaiDuMapManager.updateCurrentLocitionInfo {
            if (isStartTrip != "1") {
                startAddOverlay?.remove()
                val latLng = LatLng(it.latitude, it.longitude)
                val options = MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_trip_car))
                    .perspective(true)
                startAddOverlay = mBaiduMap?.addOverlay(options)
                addInfoWindow(latLng)
            }
        }
        // Hides the loading tip once the route is drawn; view may already be null, hence the safe
        // calls.
        view?.findViewById<View>(R.id.loadTipsViewLoadingLl)?.visibility = View.GONE
    }

    private fun addInfoWindow(latLng: LatLng) {
        // The location callback can fire after the fragment is removed, so nothing is inflated or
        // shown once it is no longer added.
        if (!isAdded) return
        val infoView = layoutInflater.inflate(R.layout.add_info_window, null)
        val mInfoWindowDistance: TextView = infoView.findViewById<AppCompatTextView>(R.id.infoWindowDistanceTv)
        val mInfoWindowTime: TextView = infoView.findViewById<AppCompatTextView>(R.id.infoWindowTimeTv)
        mInfoWindowDistance.text = CalculateUtil.priceToString2(mDistance)
        mInfoWindowTime.text = CalculateUtil.priceToString2(mTime)
        // A fresh view is inflated on each call; -150 is the vertical pixel offset InfoWindow
        // applies relative to the point.
        val mInfoWindow = InfoWindow(
            infoView, latLng,
            -150
        )
        mBaiduMap?.showInfoWindow(mInfoWindow)
    }

    private fun setNullStartMarker() {
        // The car drawable is scaled to 15 by 15 pixels without filtering to serve as the
        // my-location icon.
        val vertexBitmap = BitmapDescriptorFactory.fromBitmap(
            BitmapFactory.decodeResource(
                TripApplication.context.resources,
                R.drawable.ic_trip_car
            ).run { Bitmap.createScaledBitmap(this, 15, 15, false) }
        )
        val config =
            MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                true,
                vertexBitmap, 0, 0
            )
        mBaiduMap?.setMyLocationConfiguration(config)
    }

    /**
     * 缩放地图以显示起点和终点
     */
    private fun onMapZoom(startLatLng: LatLng, endLatLng: LatLng) {
        // 创建插入点坐标集合
        val bounds =
            LatLngBounds.Builder().include(startLatLng)
                .include(endLatLng)
                .build()

        //指定区域范围视野
        val boundsUpdate =
            MapStatusUpdateFactory.newLatLngBounds(bounds, 150, 150, 150, 150)
        // The zoom-16 status is applied first and the padded bounds last, so the bounds update
        // decides the final view, keeping 150 pixels of padding on each side.
        val mapStatus = mBaiduMap?.mapStatus
        // 地图状态通用设置
        val mapStatusBuilder = MapStatus.Builder(mapStatus)
        // 设置缩放级别
        mapStatusBuilder.zoom(16f)
        mBaiduMap?.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()))
        //使用指定的区域范围更新地图视野
        mBaiduMap?.setMapStatus(boundsUpdate)
    }
}
