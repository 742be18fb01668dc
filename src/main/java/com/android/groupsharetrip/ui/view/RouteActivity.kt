/*
 * Shows one order's trip on a Baidu map. It requests the order detail by the "Id" extra, fills the
 * address, distance, time, vehicle and user views, and puts start and end markers on the map. The
 * detail observer then either fetches punch points, drawn as numbered markers, or stores the
 * planned route in polyLine, and afterwards requests the recorded trace. The trace observer
 * replaces polyLine with recorded points when there are any and draws whatever it holds, so
 * polyLine is state shared by both observers. Fitting the map to the two ends waits until the map
 * reports it has loaded.
 */
package com.android.groupsharetrip.ui.view

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.RoutePointBean
import com.android.groupsharetrip.ui.viewmodel.RouteViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.State
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.google.gson.GsonBuilder
import com.tencent.mm.opensdk.utils.Log
import kotlinx.android.synthetic.main.routeactivity.*

import java.text.SimpleDateFormat
import java.util.Locale

class RouteActivity : BaseLifeCycleActivity<RouteViewModel>() {

    /**
     * Order id from the "Id" intent extra, or an empty string when the extra or the intent is
     * missing; all three ViewModel requests use it.
     */
    private val id: String by lazy {
        intent?.getStringExtra("Id") ?: ""
    }

    /**
     * Set from the order detail; stays null when the point is missing or has no comma.
     */
    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    /**
     * Holds the planned route first and is then replaced by the recorded trace; drawPolyline draws
     * whatever it holds at the moment of the call.
     */
    private var polyLine = listOf<LatLng>()
    private var mBaiduMap: BaiduMap? = null
    /**
     * Overlay handles kept so onDestroy can remove them; each new punch marker overwrites
     * passAddOverlay, so it holds the most recent one.
     */
    private var startAddOverlay: Overlay? = null
    private var endAddOverlay: Overlay? = null
    private var mMapTrajectory: Overlay? = null
    private var passAddOverlay: Overlay? = null
    /**
     * Set by the map-loaded callback; onMapZoom reads it to choose between applying the bounds now
     * and deferring them.
     */
    private var mapLoaded = false

    override fun getLayoutId(): Int {
        return R.layout.routeactivity
    }

    override fun initData() {
        super.initData()
        fragment_map.showZoomControls(false)
        mBaiduMap = fragment_map.map
        // onMapZoom may later replace this callback with one that also sets the flag and applies
        // the bounds.
        mBaiduMap?.setOnMapLoadedCallback { mapLoaded = true }
        mBaiduMap?.uiSettings?.apply {
            isRotateGesturesEnabled = false
            isZoomGesturesEnabled = true
        }
        // Retry sends the same detail request again; its result comes back through the same
        // observer.
        routeActivityLoading.setRetryListener {
            viewModel.getOrderDetail(id)
        }
        viewModel.getOrderDetail(id)
        Log.d("getId:", id)
    }

    override fun initViewModel() {
        // 注册订单详情获取结果监听器
        viewModel.getOrderDetailData.observe(this) {
            // A null response, a failed result or null data each set the loading view to FAIL;
            // only a successful result with data shows the content.
            it?.let { response ->
                response.let { result ->
                    if (result.isSuccess) {
                        val data = result.data
                        if (data != null) {
                            // Both times are parsed only when both are present, and the parsed
                            // values are only logged.
                            if (!data.actualStartTime.isNullOrBlank() && !data.actualEndTime.isNullOrBlank()) {
                                val startTime = timeConversion(data.actualStartTime!!)
                                Log.i("startTime:", startTime.toString())
                                val endTime = timeConversion(data.actualEndTime!!)
                                Log.i("endTime:", endTime.toString())
                            }
                            val distance = CalculateUtil.priceToString2(
                                data.distance
                            )
                            val time = CalculateUtil.priceToString2(
                                data.travelTime
                            )
                            // When both formatted values are exactly "0.00", the whole time and
                            // distance row is hidden; otherwise each value is shown with its km_c
                            // or minute string.
                            if (distance == "0.00" && time == "0.00") {
                                routeActivityLlTimeDis.visibility = View.GONE
                            } else {
                                TextUtil.tvSetTextAfter(
                                    routeActivityTvDis,
                                    distance,
                                    R.string.km_c
                                )
                                TextUtil.tvSetTextAfter(
                                    routeActivityTvUseTime,
                                    time,
                                    R.string.minute
                                )
                            }
                            TextUtil.tvSetTextNullIsZw(
                                routeActivityTvStartAddress,
                                data.startName
                            )
                            TextUtil.tvSetTextNullIsZw(
                                routeActivityTvEndAddress,
                                data.endName
                            )
                            // Only "automobile" trips show plate and vehicle type; any other mode
                            // shows a fixed label in the plate view and leaves the brand view as
                            // it is.
                            if (data.tripMode == "automobile") {
                                TextUtil.tvSetText(routeActivityTvCarNumber, data.carLicensePlate)
                                TextUtil.tvSetText(routeActivityTvCarBrand, data.vehicleType)
                            } else {
                                TextUtil.tvSetText(routeActivityTvCarNumber, "电动车")
                            }
                            ImageLoadUtil.loadUser(routeActivityUserImg, "")
                            TextUtil.tvSetText(routeActivityTvUserName, data.rentName)
                            routeActivityLoading.state = State.SUCCESS

                            // 获取起点
                            startLatLng = data.startPoint?.let { point -> pointToLatLng(point) }
                            // 获取终点
                            endLatLng = data.endPoint?.let { point -> pointToLatLng(point) }
                            // 向地图上打点
                            if (startLatLng != null && endLatLng != null) {
                                // Start and end markers are added only when both points parse.
                                addStartAndEndSign(startLatLng!!, endLatLng!!)
                            }
                            if (data.type == "Punch") {
                                viewModel.fetchOrderPunchPoint(id)
                            } else {
                                // Each planned coordinate is a "lng,lat" string swapped into
                                // LatLng(lat, lng): "116.40,39.90" becomes LatLng(39.90, 116.40).
                                // A string without a comma throws IndexOutOfBoundsException here.
                                data.routePlanningCoordinateList?.let { coordinates ->
                                    if (coordinates.isNotEmpty()) {
                                        val mutableList = coordinates.map {
                                            val split = it.split(",")
                                            LatLng(
                                                split[1].toDouble(),
                                                split[0].toDouble()
                                            )
                                        }
                                        polyLine = mutableList.toList()
                                    }
                                }
                            }
                            // The trace is requested only after polyLine holds the planned route,
                            // so the trace observer can fall back to it when there is no recorded
                            // trace.
                            viewModel.getRouteList(
                                id
                            )
                            if (startLatLng != null && endLatLng != null) {
                                onMapZoom(startLatLng!!, endLatLng!!)
                            }
                            routeActivityRl.visibility = View.VISIBLE
                        } else {
                            routeActivityLoading.state = State.FAIL
                        }
                    } else {
                        routeActivityLoading.state = State.FAIL
                    }
                }
            } ?: run {
                routeActivityLoading.state = State.FAIL
            }
        }

        // 注册订单轨迹数据获取
        viewModel.getRouteData.observe(this) {
            // A null response sets FAIL; a failed result draws the planned route, if polyLine
            // holds one.
            it.let { response ->
                response?.let { result ->
                    if (result.isSuccess) {
                        result.data?.let { data ->
                            val traceJson = data.traceJson
                            // An empty trace draws the planned route, if any, and returns.
                            if (traceJson.isEmpty()) {
                                drawPolyline()
                                return@observe
                            }
                            // Gson fills the bean from the trace JSON; Gson can leave a Kotlin
                            // non-null field null when the JSON lacks it.
                            val routePointBean =
                                GsonBuilder().serializeNulls().create().fromJson(traceJson, RoutePointBean::class.java)
                            try {
                                // A null points list throws NullPointerException here; the catch
                                // below leaves polyLine as the planned route.
                                val routePointList = routePointBean.points
                                if (routePointList.isNotEmpty()) {
                                    polyLine = routePointList.map {
                                        // Each point is joined as "longitude,latitude" and parsed
                                        // back by pointToLatLng into LatLng(latitude, longitude);
                                        // the string always has a comma, so the result is never
                                        // null.
                                        pointToLatLng(it.longitude.toString() + "," + it.latitude.toString())!!
                                    }
                                }
                            } catch (e: NullPointerException) {
                                // 没有数据的情况
                            }
                            // 如果已经有轨迹数据  画轨迹线
                            if (polyLine.size >= 2) {
                                drawPolyline()
                            }

                            Log.d("polyLine:", polyLine.size.toString())
                            true
                        }
                    } else {
                        drawPolyline()
                        true
                    }
                }
            } ?: run {
                routeActivityLoading.state = State.FAIL
            }
        }

        viewModel.getPunchPointData.observe(this) {
            if (it.isSuccess) {
                // Markers are numbered from 1 in list order, and an unparseable point is skipped
                // without renumbering: if the second point fails, the third marker still shows
                // "3".
                it.data?.forEachIndexed { index, punchPoint ->
                    pointToLatLng(punchPoint.punchPoint)?.let { latLng ->
                        addPassingPointsSign(latLng, index + 1)
                    }
                }
            }
        }
    }

    /**
     * 将坐标点由String类型转换为LatLng类型
     *
     * @param point 经过的点
     * @return 百度坐标
     */
    private fun pointToLatLng(point: String): LatLng? {
        // Expects "longitude,latitude". Fewer than two parts gives null, extra parts are ignored,
        // and a non-numeric part throws NumberFormatException.
        val parts = point.split(",")
        return if (parts.size > 1) {
            LatLng(parts[1].toDouble(), parts[0].toDouble())
        } else {
            null
        }
    }

    /**
     * 添加起点和终点标志
     *
     * @param start 起点经纬度
     * @param end 终点经纬度
     */
    private fun addStartAndEndSign(start: LatLng, end: LatLng) {
        // 添加起点击标志
        val beginOption = MarkerOptions().position(start).icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_start_address_b)
        ).perspective(true)
        // 添加终点标志
        val endOption = MarkerOptions().position(end).icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_end_address_b)
        ).perspective(true)
        // The handles are kept so onDestroy can remove these markers.
        startAddOverlay = mBaiduMap?.addOverlay(beginOption)
        endAddOverlay = mBaiduMap?.addOverlay(endOption)
    }

    /**
     * 画折线
     */
    private fun drawPolyline() {
        // A line needs at least two points.
        if (polyLine.size >= 2) {
            // The line is textured with the "route.png" asset at width 16.
            val bitmap = BitmapDescriptorFactory.fromAssetWithDpi("route.png")
            val polylineOptions =
                PolylineOptions().points(polyLine).width(16).customTexture(bitmap)
            mMapTrajectory = mBaiduMap?.addOverlay(polylineOptions)
        }
    }

    /**
     * 添加经过点标志
     *
     * @param latlng   经纬度
     * @param position 序号
     */
    private fun addPassingPointsSign(latlng: LatLng, position: Int) {
        // The marker icon is a bitmap drawn from a layout that shows the sequence number.
        val options = MarkerOptions().position(latlng).icon(
            BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(position.toString()))
        ).perspective(true)
        passAddOverlay = mBaiduMap?.addOverlay(options)
    }

    // 设置在同一屏上显示起点和终点
    private fun onMapZoom(
        startPoint: LatLng, destinationPoint: LatLng
    ) {
        // Fitting bounds needs a loaded map with a size to fit into: at once when it has loaded,
        // else when it loads.
        val zoom = MapStatusUpdateFactory.newLatLngBounds(
            LatLngBounds.Builder().include(startPoint).include(destinationPoint).build(),
            100,
            0,
            100,
            0
        )
        // The deferred callback replaces the one set in initData, so it has to set mapLoaded
        // itself.
        if (mapLoaded) mBaiduMap?.setMapStatus(zoom) else mBaiduMap?.setOnMapLoadedCallback {
            mapLoaded = true
            mBaiduMap?.setMapStatus(zoom)
        }
    }

    /**
     * Renders the punch_point_num layout with the given text into a bitmap for use as a marker
     * icon.
     */
    private fun getMarkerBitmapFromView(text: String): Bitmap {
        val markerView =
            LayoutInflater.from(this).inflate(R.layout.punch_point_num, null)
        val markerText = markerView.findViewById<AppCompatTextView>(R.id.markerText)
        markerText.text = text
        // The view is inflated without a parent, so it is measured with UNSPECIFIED and laid out
        // at its measured size. Until then its width and height are zero, and createBitmap throws
        // on a zero size.
        markerView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        markerView.layout(
            0,
            0,
            markerView.measuredWidth,
            markerView.measuredHeight
        )
        val bitmap = Bitmap.createBitmap(
            markerView.width,
            markerView.height,
            Bitmap.Config.ARGB_8888
        )
        markerView.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 将字符串格式化为毫秒
     *
     * @param str 字符串
     * @return 毫秒
     */
    @SuppressLint("SimpleDateFormat")
    private fun timeConversion(str: String): Long {
        // Parses "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds; text in any other format
        // throws ParseException, and a null date gives 0.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str)
        return date?.time ?: 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView gets the activity's destroy call, and the start, end and most recent punch
        // markers are removed.
        fragment_map.onDestroy()
        // 移除经过点的标志
        passAddOverlay?.remove()
        // 移除起点标志
        startAddOverlay?.remove()
        // 移出终点标志
        endAddOverlay?.remove()
    }

    override fun onPause() {
        super.onPause()
        // The MapView gets the activity's pause and resume calls so it can stop and restart
        // rendering.
        fragment_map.onPause()
    }

    override fun onResume() {
        super.onResume()
        fragment_map.onResume()
    }
}
