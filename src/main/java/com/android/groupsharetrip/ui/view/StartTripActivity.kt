/*
 * Runs the driver's screen for one trip order, whose id arrives as the "Id" intent extra, and
 * moves that order through start, clock-in, end or cancel with StartTripViewModel requests.
 * Loading begins in initDataBundle with getOrderDetail; its observer stores the order in
 * currentOrderBean and draws it in setData. Starting is a chain of steps: a location fix, then
 * getMapId, bindOrderTrack and startTrip, where each observer sends the next request. The sid and
 * tid from getMapId wait in serviceId and entityName until startTripData succeeds, and are then
 * handed to EaglEyeManagerHelper. A loading dialog is raised by posting "" to loadingDialogState
 * and is cleared by posting null, either further down the chain or on failure.
 */
package com.android.groupsharetrip.ui.view

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.LocationBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.ui.viewmodel.StartTripViewModel
import com.android.groupsharetrip.util.BaiDuMapManager
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EaglEyeManagerHelper
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.PermissionUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.ImRoundImageViewOnlyShow
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.android.groupsharetrip.widget.dialog.ToastDialog
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.navisdk.adapter.BNRoutePlanNode
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory
import com.baidu.navisdk.adapter.IBaiduNaviManager
import com.baidu.navisdk.adapter.struct.BNaviInitConfig
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.noober.background.view.BLImageView
import com.noober.background.view.BLRelativeLayout
import com.noober.background.view.BLTextView
import com.noober.background.view.BLView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements View.OnClickListener so that one onClick method serves every button registered in
 * initView, telling the buttons apart by comparing the clicked view with findViewById results.
 */
class StartTripActivity : BaseLifeCycleActivity<StartTripViewModel>(),
    View.OnClickListener {
    /**
     * The order returned by getOrderDetail. It stays null until that request succeeds, and while
     * it is null the clock-in, end and nav actions skip their requests.
     */
    private var currentOrderBean: TripListBean.TripListChildBean? = null
    /**
     * The order id, read once from the "Id" extra, or "" if the extra is absent. It is the key for
     * every view model request in this class.
     */
    private val getId by lazy {
        intent?.getStringExtra("Id") ?: ""
    }
    private val TAG = StartTripActivity::class.java.simpleName
    private val textHintDialog = TextHintDialog()
    private val tipsDialog = TipsDialog()
    private val mToastDialog = ToastDialog()
    /**
     * The start and end coordinates given to the route fragment, as text in the same
     * longitude,latitude order that routePlan splits. setData replaces each one with the order's
     * value only when that value is non-null and non-empty; otherwise "0,0" stays.
     */
    private var startPoint = "0,0"
    private var endPoint = "0,0"
    /**
     * A copy of the order type, assigned near the end of setData; it is "" until then.
     */
    private var tripMode = ""
    /**
     * The map handle that mBaiDuMapManager returns in initDataBundle. While it is null,
     * currentLocation only logs and does not move the camera.
     */
    private  var mBaiduMap: BaiduMap?=null
    private val mBaiDuMapManager: BaiDuMapManager by lazy {
        BaiDuMapManager.newInstance()
    }
    /**
     * The track service id and entity name from the getMapId reply. They are kept until
     * startTripData succeeds and are then passed to EaglEyeManagerHelper.init.
     */
    private var serviceId: Long = 0
    private var entityName = ""

    /**
     * Registers one observer for each view model result, each tied to this activity's lifecycle.
     * Together they form the start chain getMapId → bindOrderTrack → startTrip, and they also
     * handle the order detail, end, clock-in and cancel replies.
     */
    override fun initViewModel() {
        // The last step of the start chain. On success the trajectory helper is started with the
        // stored ids, and the start button gives way to the trip panel and nav button. This is the
        // same layout setData shows for any status other than "to_start".
        viewModel.startTripData.observe(this) {
            it?.let {
                if (it.isSuccess) {
                    Log.i("entityName:", entityName)
                    EaglEyeManagerHelper.init(serviceId, entityName, getId)
                    findViewById<AppCompatButton>(R.id.startTripActivityBtnStartTrip).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.startTripActivityLlBottom).visibility =
                        View.VISIBLE
                    findViewById<BLTextView>(R.id.startTripActivityBtnNav).visibility =
                        View.VISIBLE
                }
            }
            // The dialog is cleared whether the reply succeeded or not, because it was raised just
            // before startTrip was requested in the bindOrderTrack observer.
            viewModel.loadingDialogState.postValue(null)

        }
        // Handles the getMapId reply. That request comes either from startTrip or from the order
        // detail observer when the order is already started. A null result, a failure or null data
        // clears the dialog and stops the chain.
        viewModel.getMapIdData.observe(this) {
            it?.run {
                if (!isSuccess) {
                    viewModel.loadingDialogState.postValue(null)
                } else {
                    val data = it.data
                    data?.run {
                        // With an empty sid or tid the error is logged and the chain stops here,
                        // so no bind or start request is sent.
                        if (data.sid.isEmpty() || data.tid.isEmpty()) {
                            viewModel.loadingDialogState.postValue(null)
                            ELog.e(
                                "订单号orderID---$getId---订单轨迹服务id为空---" +
                                        "sid ${data.sid}" + "---" +
                                        "tid ${data.tid}" + "---"
                            )
                        } else {
                            Log.i(
                                TAG,
                                "订单号orderID---$getId---订单轨迹服务id为空---" +
                                        "sid ${data.sid}" + "---" +
                                        "tid ${data.tid}" + "---"
                            )

                            serviceId = data.sid.toLong()
                            entityName = data.tid

                            // Binding is requested with the fixed flag "1". At the same moment the
                            // route fragment is rebuilt with mode 2, without waiting for the bind
                            // result.
                            viewModel.bindOrderTrack(getId, "1")
                            siteNavFragmentReplace(2)
                        }
                    } ?: viewModel.loadingDialogState.postValue(null)
                }
            } ?: viewModel.loadingDialogState.postValue(null)
        }
        // The dialog is cleared first. A successful bind then goes on to startTrip only for orders
        // not yet in "start" status, so reopening a started order rebinds the track without
        // sending a second start. The position sent is whatever LocationUtil.getLocation returns,
        // not a fix from a callback. A failed bind is only logged.
        viewModel.bindOrderTrack.observe(this) {
            viewModel.loadingDialogState.postValue(null)
            it?.let {
                if (it.isSuccess) {
                    if (currentOrderBean?.status != "start") {
                        viewModel.loadingDialogState.postValue("")
                        viewModel.startTrip(getId, LocationUtil.getLocation())
                    }
                } else {
                    ELog.e(
                        "轨迹绑定失败"
                    )
                }
            }
        }
        // Handles the order detail reply. On success the order is cached and drawn, and the load
        // view switches to SUCCESS. A failure, a null result or null data sets the load view to
        // FAIL, which offers the retry set up in initView. For an order already in "start" status,
        // getMapId is requested before drawing, so the start chain resumes from that step.
        viewModel.getOrderDetailData.observe(this) {
            it?.run {
                if (isSuccess) {
                    val data = it.data
                    data?.run {
                        currentOrderBean = data
                        //如果订单状态为运行中时 获取地图id
                        if (data.status == "start") {
                            viewModel.getMapId(getId)
                        }
                        setData()
                        //加载成功
                        findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setState(State.SUCCESS)
                    } ?: findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setState(State.FAIL)
                } else {
                    findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setState(State.FAIL)
                }
            } ?: findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setState(State.FAIL)

        }
        // On success the trajectory helper is stopped, and this activity finishes before
        // TripPayActivity is opened with the same id. On failure, only the code "10027" closes the
        // screen; any other failure leaves it open with the dialog cleared.
        viewModel.endTripData.observe(this) {
            viewModel.loadingDialogState.postValue(null)
            it?.run {
                if (isSuccess) {
                    EaglEyeManagerHelper.onDestroyTrajector()
                    finish()
                    val intent = Intent(this@StartTripActivity, TripPayActivity::class.java)
                    intent.putExtra("Id", getId)
                    startActivity(intent)
                    withTransition()
                } else {
                    if (code == "10027") {
                        finish()
                    }
                }
            }
        }
        // A successful clock-in shows a short toast dialog. A failure only clears the loading
        // dialog.
        viewModel.clockInTripData.observe(this) {
            viewModel.loadingDialogState.postValue(null)
            it?.run {
                if (isSuccess) {
                    mToastDialog.showForDelay(supportFragmentManager) {
                        setTips("打卡成功")
                    }
                }
            }
        }
        // A successful cancel stops the trajectory helper, closes the screen and shows a toast. A
        // failure leaves the screen as it is.
        viewModel.cancelTripData.observe(this) {
            viewModel.loadingDialogState.postValue(null)
            it?.run {
                if (isSuccess) {
                    EaglEyeManagerHelper.onDestroyTrajector()
                    finish()
                    showToast("取消成功")
                }
            }
        }
    }


    /**
     * Sets up click handling and the bottom sheet. Until the "firstTripPermissionSetting" flag in
     * SPHelper is true, every visit shows a tips dialog and keeps the settings red dot visible.
     */
    override fun initView() {
        super.initView()
        if (!SPHelper.getBoolean("firstTripPermissionSetting")) {
            tipsDialog.initView {
                setContent("重要提示", "请设置驾车行驶权限,如果没有设置，将可能导致记录异常、距离减少、轨迹无法记录等问题")
                setBtnContent("去设置")
            }
            // The button only opens TripPermissionActivity. The flag is not set here, so the
            // dialog keeps appearing until something else stores it.
            tipsDialog.setSureClickListener {
                startActivity(
                    Intent(
                        this@StartTripActivity,
                        TripPermissionActivity::class.java
                    )
                )
                withTransition()
            }
            tipsDialog.show(supportFragmentManager)
        } else {
            findViewById<BLView>(R.id.startTripActivityViewRedPoint).visibility =
                View.GONE
        }
        // Paired with the unregister call in finish.
        EventBusUtil.register(this)
        findViewById<BLImageView>(R.id.startTripActivityBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.startTripActivityIvLocation).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.startTripActivityBtnStartTrip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.startTripActivityLlCancelTrip).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.startTripActivityLlToPunch).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.startTripActivityLlEndTrip).setOnClickListener(this)
        findViewById<BLTextView>(R.id.startTripActivityBtnNav).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.startTripActivityLlOtherPrice).setOnClickListener(this)
        // The sheet starts expanded. onSlide turns the arrow by 180 * slideOffset, so a fully
        // expanded sheet (offset 1.0) turns it 180 degrees and a collapsed one (offset 0.0) leaves
        // it at 0.
        val behavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<AppCompatImageView>(R.id.startTripActivityIvToTop).rotation = 180 * slideOffset
            }
        })
        // Any state other than expanded, such as collapsed, half-expanded or dragging, switches
        // the sheet to expanded.
        findViewById<RelativeLayout>(R.id.startTripActivityRlToTop).setOnClickListener {
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        findViewById<BLRelativeLayout>(R.id.startTripActivitySetting).setOnClickListener {
            startActivity(Intent(this@StartTripActivity, TripPermissionActivity::class.java))
            withTransition()
        }

        // Retry puts the load view back to LOADING and sends getOrderDetail again. The
        // getOrderDetailData observer then sets SUCCESS or FAIL.
        findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setRetryListener {
            //重试加载
            findViewById<LoadTipsView>(R.id.startTripActivityLoadView).setState(State.LOADING)
            viewModel.getOrderDetail(getId)
        }
    }

    /**
     * Keeps the screen on for the trip. It forwards the saved state to the TextureMapView's
     * onCreate before the manager takes the map from it, and only then starts loading the order.
     */
    override fun initDataBundle(bundle: Bundle?) {
        super.initDataBundle(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        findViewById<TextureMapView>(R.id.startTripActivityMapView).onCreate(
            this@StartTripActivity,
            bundle
        )
        mBaiduMap=mBaiDuMapManager.onBaiduMap(findViewById(R.id.startTripActivityMapView), this@StartTripActivity)
        viewModel.getOrderDetail(getId)
    }

    override fun getLayoutId(): Int {
        return R.layout.start_trip_activity
    }


    /**
     * Views are matched by comparing v with findViewById results in a chain of if/else branches. A
     * click on a view that has no branch is ignored.
     */
    override fun onClick(v: View) {
        if (v == findViewById<BLImageView>(R.id.startTripActivityBack)) {
            finish()
        } else if (v == findViewById<ImageView>(R.id.startTripActivityIvLocation)) {
            // With location permission, the button re-centres one of two things. If the nav frame
            // is visible, as it is for site orders, the route fragment is re-centred through
            // showMode. Otherwise the map is re-centred through currentLocation. Without
            // permission, the permission request opens instead.
            if (PermissionUtil.checkLocationPermission(this@StartTripActivity)) {
                if (findViewById<FrameLayout>(R.id.startTripActivityNavFrame).visibility == View.VISIBLE) {
                    startTripNavFragment?.showMode()
                } else {
                    currentLocation()
                }
            } else {
                PermissionUtil.openLocationPermission(this@StartTripActivity)
            }

        } else if (v == findViewById<AppCompatButton>(R.id.startTripActivityBtnStartTrip)) {
            // Starting needs background location permission and the first-trip flag. Missing
            // permission opens the request, whose reply onRequestPermissionsResult handles. A
            // missing flag repeats the tips dialog from initView instead of starting.
            if (PermissionUtil.checkBackgroundLocationPermission(this@StartTripActivity)) {
                if (SPHelper.getBoolean("firstTripPermissionSetting")) {
                    startTrip()
                } else {
                    tipsDialog.initView {
                        setContent(
                            "重要提示",
                            "请设置驾车行驶权限,如果没有设置，将可能导致记录异常、距离减少、轨迹无法记录等问题"
                        )
                        setBtnContent("去设置")
                    }
                    tipsDialog.setSureClickListener {
                        startActivity(
                            Intent(
                                this@StartTripActivity,
                                TripPermissionActivity::class.java
                            )
                        )
                        withTransition()
                    }
                    tipsDialog.show(supportFragmentManager)
                }
            } else {
                PermissionUtil.openBackgroundLocationPermission(
                    this@StartTripActivity
                )
            }

        } else if (v == findViewById<LinearLayout>(R.id.startTripActivityLlToPunch)) {
            // Clocking in needs a loaded order. The loading dialog is shown before the permission
            // check; it is cleared when the permission is asked for, and on a null location with a
            // GPS toast.
            currentOrderBean?.run {
                //显示进度条
                viewModel.loadingDialogState.postValue("")
                // On a fix, the clock-in point is sent as "longitude,latitude", with any missing
                // part left empty. For example, longitude "113.2" and latitude null give "113.2,".
                if (PermissionUtil.checkBackgroundLocationPermission(this@StartTripActivity)) {
                    LocationUtil.startLocationCallBack(object :
                        LocationUtil.OnRealTimeLocationInterface {
                        override fun obtainRealTimeLocation(location: LocationBean?) {
                            location?.run {

                                viewModel.clockInTrip(
                                    getId,
                                    (this.longitude ?: "") + "," + (this.latitude ?: "")
                                )
                            } ?: run {
                                viewModel.loadingDialogState.postValue(null)
                                showToast(R.string.gps_not_work)
                            }
                        }
                    })
                } else {
                    viewModel.loadingDialogState.postValue(null)
                    PermissionUtil.openBackgroundLocationPermission(this@StartTripActivity)
                }
            }
        } else if (v == findViewById<LinearLayout>(R.id.startTripActivityLlEndTrip)) {
            // Confirming the end removes the stored path plan start and end, then waits for a
            // fresh location. The endTrip request sends the place name as endName and
            // "longitude,latitude" as endPoint. A null location clears the dialog and shows the
            // GPS toast.
            textHintDialog.initView {
                setContent(R.string.can_you_end_trip, R.string.can_you_end_trip_content)
            }
            textHintDialog.setSureClickListener {
                SPHelper.remove("path_plan_start")
                SPHelper.remove("path_plan_end")

                currentOrderBean?.run {
                    //显示进度条
                    viewModel.loadingDialogState.postValue("")
                    LocationUtil.startLocationCallBack(object :
                        LocationUtil.OnRealTimeLocationInterface {
                        override fun obtainRealTimeLocation(location: LocationBean?) {
                            location?.run {

                                viewModel.endTrip(
                                    getId, hashMapOf(
                                        "endName" to this.poiName,
                                        "endPoint" to (this.longitude
                                            ?: "") + "," + (this.latitude ?: "")
                                    )
                                )
                            } ?: run {
                                viewModel.loadingDialogState.postValue(null)
                                showToast(R.string.gps_not_work)
                            }
                        }
                    })
                }
            }
            textHintDialog.show(supportFragmentManager)
        } else if (v == findViewById<LinearLayout>(R.id.startTripActivityLlCancelTrip)) {
            textHintDialog.initView {
                setContent(null, R.string.can_you_cancel_trip)
            }
            // On confirm, the cancel request is sent only when an order is loaded. The stored path
            // plan start and end are removed in both cases.
            textHintDialog.setSureClickListener {
                //显示进度条
                viewModel.loadingDialogState.postValue("")
                currentOrderBean?.apply {
                    viewModel.cancelTrip(getId)
                }
                SPHelper.remove("path_plan_start")
                SPHelper.remove("path_plan_end")
            }
            textHintDialog.show(supportFragmentManager)
        } else if (v == findViewById<LinearLayout>(R.id.startTripActivityLlOtherPrice)) {
            // The extra is the loaded order's own id field, not getId. With no order loaded, the
            // activity opens without an Id extra.
            startActivity(Intent(this@StartTripActivity, CostChargesActivity::class.java).apply {
                currentOrderBean?.run {
                    putExtra("Id", id)
                }
            })
            withTransition()
        } else if (v == findViewById<BLTextView>(R.id.startTripActivityBtnNav)) {
            // Sets the nav load view to LOADING and starts navigation. Site orders plan a direct
            // route between the order's two points; any other type goes to the passing-point
            // screen.
            currentOrderBean?.run {
                findViewById<LoadTipsView>(R.id.startTripActivityNavLoadView).setState(State.LOADING)
                //站点模式
                if ("site" == type) {
                    initBaiduNavConfig(this)

                } else {
                    //途径点模式
                    initBaiduNavConfig(this, true)
                }
            }

        }
    }

    /**
     * Re-centres the map on the last location saved in SPHelper under "currentLocationInfo",
     * parsed by Gson as a BDLocation, at zoom level 18. The my-location marker is set from the
     * same radius, direction and coordinates.
     */
    private fun currentLocation() {
        val location = Gson().fromJson(
            SPHelper.getString("currentLocationInfo"),
            BDLocation::class.java
        )
        //设置地图中心点以及缩放级别
        val mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
            LatLng(location.latitude, location.longitude), 18.0f
        )

        // 构造定位数据
        val locData = MyLocationData.Builder().accuracy(location.radius)
            // 此处设置开发者获取到的方向信息，顺时针0-360
            .direction(location.direction).latitude(location.latitude)
            .longitude(location.longitude)
            .build()
        // The camera move and the marker are applied together. With no map they are both skipped
        // and nothing retries them.
        mBaiduMap?.apply {
            animateMapStatus(mapStatusUpdate)
            setMyLocationData(locData)
        }?:run {
            Log.e(TAG, "onCurrentLocation:请先创建map对象")
        }

    }

    /**
     * Overridden so that every way of closing this screen drops the EventBus registration and
     * destroys the route fragment before the activity goes. That covers the back button, a
     * successful end or cancel, and the "10027" reply.
     */
    override fun finish() {
        EventBusUtil.unregister(this@StartTripActivity)
        startTripNavFragment?.onDestroy()
        // If this is the only activity left, the user is sent to MainActivity as it closes.
        if (ActivityUtils.getActivityList().size < 2) {
            startActivity(Intent(this@StartTripActivity, MainActivity::class.java))
            withTransition()
        }
        super.finish()
    }

    /**
     * Draws currentOrderBean. Status "to_start" shows only the start button; any other status
     * shows the trip panel and nav button. Then it fills the user, vehicle, address, distance and
     * time fields, and finally applies the site or passing-point layout. The map is re-centred
     * first, even when no order is loaded.
     */
    @SuppressLint("SetTextI18n")
    private fun setData() {
        currentLocation()
        currentOrderBean?.run {
            //显示开始行程按钮
            findViewById<AppCompatButton>(R.id.startTripActivityBtnStartTrip).visibility =
                if ("to_start" == status) View.VISIBLE else View.GONE

            //是否显示我赶往的上车点面板
            findViewById<LinearLayout>(R.id.startTripActivityLlBottom).visibility =
                if ("to_start" == status) View.GONE else View.VISIBLE

            findViewById<BLTextView>(R.id.startTripActivityBtnNav).visibility =
                if ("to_start" == status) View.GONE else View.VISIBLE

            //租车用户头像获取
            findViewById<ImRoundImageViewOnlyShow>(R.id.startTripActivityIvUserImg).run {
                ImageLoadUtil.loadUser(this, "")
            }
            //车辆信息赋值
            if ("automobile" == tripMode) {
                //汽车模式，显示车牌和汽车品牌
                findViewById<AppCompatTextView>(R.id.startTripActivityTvCarNumber).run {
                    // The vehicle number and brand are filled only when tripMode is "automobile".
                    // Otherwise the number field gets a fixed label and the brand field is not
                    // touched.
                    TextUtil.tvSetText(this, carLicensePlate)
                }
                findViewById<AppCompatTextView>(R.id.startTripActivityTvCarBrand).run {
                    TextUtil.tvSetText(this, vehicleType)
                }
            } else {
                //电车模式，显示车牌
                findViewById<AppCompatTextView>(R.id.startTripActivityTvCarNumber).run {
                    TextUtil.tvSetText(this, "电动车")
                }
            }
            findViewById<AppCompatTextView>(R.id.startTripActivityTvUserName).run {
                TextUtil.tvSetText(this, rentName)
            }
            findViewById<AppCompatTextView>(R.id.startTripActivityTvStartAddress).run {
                TextUtil.tvSetText(this, startName)
            }
            findViewById<AppCompatTextView>(R.id.startTripActivityTvEndAddress).run {
                TextUtil.tvSetText(this, endName)
            }
            // If the order gives no start name, the start address falls back to the trimmed
            // poiName from LocationUtil.getLocation. If that is empty too, a placeholder is shown
            // and a live location callback writes its poiName in later.
            if (findViewById<AppCompatTextView>(R.id.startTripActivityTvStartAddress)
                    .text.toString().trim().isEmpty()
            ) {
                val startName = LocationUtil.getLocation().poiName?.trim() ?: ""
                findViewById<AppCompatTextView>(R.id.startTripActivityTvStartAddress).run {
                    TextUtil.tvSetText(this, startName.ifEmpty { "定位中..." })
                }
                if (startName.isEmpty()) {
                    LocationUtil.startLocationCallBack(object :
                        LocationUtil.OnRealTimeLocationInterface {
                        override fun obtainRealTimeLocation(location: LocationBean?) {
                            location?.run {
                                findViewById<AppCompatTextView>(R.id.startTripActivityTvStartAddress).run {
                                    TextUtil.tvSetText(this, poiName)
                                }

                            }
                        }
                    })
                }
            }


            // The end address row and its divider line both depend on whether the end address text
            // is blank after trimming, so they show or hide together.
            findViewById<LinearLayout>(R.id.startTripActivityLlEndAddress).visibility =
                if (findViewById<AppCompatTextView>(R.id.startTripActivityTvEndAddress)
                        .text.toString().trim().isEmpty()
                ) View.GONE else View.VISIBLE
            findViewById<View>(R.id.startTripActivityStartAddressViewLine).visibility =
                if (findViewById<AppCompatTextView>(R.id.startTripActivityTvEndAddress)
                        .text.toString().trim().isEmpty()
                ) View.GONE else View.VISIBLE

            // Distance and travel time are formatted with CalculateUtil.priceToString2 and shown
            // with the km and minute string resources.
            findViewById<AppCompatTextView>(R.id.startTripActivityTvJourney).run {
                TextUtil.tvSetTextAfter(this, CalculateUtil.priceToString2(distance), R.string.km_c)
            }
            findViewById<AppCompatTextView>(R.id.startTripActivityTvEstimatedTimeSpent).run {
                TextUtil.tvSetTextAfter(this, CalculateUtil.priceToString2(travelTime), R.string.minute)
            }
            // Site orders hide the clock-in button and show the time and distance block; other
            // types do the reverse.
            findViewById<LinearLayout>(R.id.startTripActivityLlToPunch).visibility =
                if ("site" == type) {
                    //站点模式  隐藏路上打卡按钮
                    View.GONE
                } else {
                    //途径点模式 显示
                    View.VISIBLE
                }
            findViewById<ConstraintLayout>(R.id.startTripActivityRlTimeAndJourney).visibility =
                if ("site" == type) {
                    //站点模式  显示时间和里程
                    View.VISIBLE
                } else {
                    //途径点模式 隐藏
                    View.GONE
                }
            // Stored for later calls, with a null type turned into "".
            this@StartTripActivity.tripMode = type?:""
            //站点模式
            if ("site" == type) {
                // In the site layout the route fragment's frame takes the place of the map view.
                // That is why the location button then hands off to the fragment.
                findViewById<LoadTipsView>(R.id.startTripActivityNavLoadView).visibility =
                    View.VISIBLE
                findViewById<FrameLayout>(R.id.startTripActivityNavFrame).visibility =
                    View.VISIBLE
                findViewById<TextureMapView>(R.id.startTripActivityMapView).visibility =
                    View.GONE
                ELog.e(TAG, "起始点模式")
                // Example: an order startPoint of null or "" keeps the previous value ("0,0" on
                // the first load), while "116.3,39.9" replaces it. endPoint follows the same rule.
                this@StartTripActivity.startPoint = startPoint
                    ?.let { if (it != "") it else this@StartTripActivity.startPoint }
                    ?: this@StartTripActivity.startPoint
                this@StartTripActivity.endPoint = endPoint
                    ?.let { if (it != "") it else this@StartTripActivity.endPoint }
                    ?: this@StartTripActivity.endPoint
                // Mode 1 is used here. The getMapId observer later rebuilds the fragment with mode
                // 2 once the track ids arrive.
                siteNavFragmentReplace(1)
            } else {
                ELog.e(TAG, "途径打卡模式")
            }
        }

    }

    /**
     * Builds a new StartTripNavFragment on each call and replaces whatever is in
     * startTripActivityFrameLayout, so the latest call's arguments win. "type" and "type_b" carry
     * startPoint and endPoint, and distance and time come from the order. "start_trip" is the mode
     * as text, so 2 becomes "2". The nav load view moves from LOADING to SUCCESS within this one
     * call.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun siteNavFragmentReplace(tripMode: Int) {
        //加载中
        findViewById<LoadTipsView>(R.id.startTripActivityNavLoadView).setState(State.LOADING)
        startTripNavFragment = StartTripNavFragment().apply {
            this.arguments = bundleOf(
                "type" to startPoint,
                "type_b" to endPoint,
                "distance" to this@StartTripActivity.currentOrderBean?.distance,
                "time" to this@StartTripActivity.currentOrderBean?.travelTime,
                "start_trip" to tripMode.toString()
            )
        }
        if (startTripNavFragment != null) {
            supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.startTripActivityFrameLayout,
                    startTripNavFragment!!
                )
                // commit schedules the replacement rather than running it at once. Both callers
                // run inside LiveData observers, which are dispatched only while the activity is
                // at least STARTED.
                commit()
            }
        }
        //隐藏加载面板
        findViewById<LoadTipsView>(R.id.startTripActivityNavLoadView).setState(State.SUCCESS)
    }

    /**
     * The first step of the start chain: it raises the dialog and waits for a location fix. A fix
     * leads to getMapId, and for "Punch" orders it also writes the fix's place name as the start
     * address. A null location clears the dialog and shows the GPS toast.
     */
    private fun startTrip() {
        //显示进度条
        viewModel.loadingDialogState.postValue("")
        LocationUtil.startLocationCallBack(object :
            LocationUtil.OnRealTimeLocationInterface {
            override fun obtainRealTimeLocation(location: LocationBean?) {
                location?.run {
                    if (currentOrderBean?.type == "Punch") {
                        findViewById<AppCompatTextView>(R.id.startTripActivityTvStartAddress).run {
                            TextUtil.tvSetText(this, poiName)
                        }
                    }
                    viewModel.getMapId(getId)
                } ?: run {
                    viewModel.loadingDialogState.postValue(null)
                    showToast(R.string.gps_not_work)
                }
            }
        })
    }

    /**
     * 地图中心路线规划Fragment
     */
    private var startTripNavFragment: StartTripNavFragment? = null


    /**
     * Releases the map through mBaiDuMapManager after the activity's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mBaiDuMapManager.onDestoryMap(true)
    }

    /**
     * The Baidu map SDK expects the TextureMapView's lifecycle to follow the activity, so pause
     * and resume are forwarded to it.
     */
    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.startTripActivityMapView).onPause()
    }

    /**
     * Initialises the Baidu navigation SDK with the external storage root as its data path. It
     * goes on only when initSuccess finds the manager initialised: to routePlan for site orders,
     * or to PathPlanNavActivity with multi-route enabled when isPassingPoints is true. Auth
     * results, init start and init failure are only logged, and the nav load view is left in the
     * state the caller set.
     */
    @SuppressLint("LogNotTimber")
    private fun initBaiduNavConfig(
        tripListChildBean: TripListBean.TripListChildBean,
        isPassingPoints: Boolean = false
    ) {
        val config = BNaviInitConfig.Builder().sdcardRootPath(Environment.getExternalStorageDirectory().absolutePath)
            .naviInitListener(object : IBaiduNaviManager.INaviInitListener {
                // Status 0 is reported as a passed key check; any other status is logged together
                // with the SDK message.
                override fun onAuthResult(status: Int, msg: String?) {
                    val result = if (0 == status) {
                        "key校验成功!"
                    } else {
                        "key校验失败, $msg"
                    }
                    Log.i(TAG, "百度导航初始化开始:  $result")
                }

                override fun initStart() {
                    Log.i(TAG, "百度导航初始化开始")
                }

                override fun initSuccess() {
                    if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited) {
                        if (!isPassingPoints) {
                            routePlan(tripListChildBean)

                        } else {
                            //        路线模式
                            BaiduNaviManagerFactory.getCommonSettingManager().setMultiRouteEnable(true)
                            // Only the start name is passed, so PathPlanNavActivity gets no
                            // coordinates from here.
                            startActivity(
                                Intent(this@StartTripActivity, PathPlanNavActivity::class.java).apply {
                                    putExtra("startName", tripListChildBean.startName)
                                }
                            )
                            withTransition()
                        }

                    }
                }

                override fun initFailed(errCode: Int) {
                    Log.i(TAG, "百度导航初始化失败 ：$errCode")
                }
            }).build()
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this@StartTripActivity, config)
    }

    /**
     * Handles only the background location request. On a denial at API 23 or above,
     * shouldShowRequestPermissionRationale is checked. False means the system will no longer
     * prompt, so the app details settings page opens along with the toast. In every other denial
     * case only the toast is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Code.BACKGROUND_LOCATION_CODE) {
            /**
             * 用户拒绝权限并告知不再询问标记，如果以前拒绝过并且此次没有弹框询问，不授权。
             * 没有拒绝过并且此次不用弹框直接就授权了
             */
            val intent = Intent()
            // The settings intent opens this package's details page in a new task, kept out of the
            // back history and the recents list.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            // An empty result array, for example an interrupted request, is treated the same as a
            // denial, but with no permission to ask the rationale of.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                        showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                        startActivity(intent)
                    } else {
                        showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                    }
                } else {
                    showLongToast("请始终允许定位，否则应用退到后台或手机锁屏后无法记录行车轨迹")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.startTripActivityMapView).onResume()
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(code: Int?) {
    }

    /**
     * Plans a two-node route from the order's startPoint and endPoint. Each is split on ",", with
     * part 0 as longitude and part 1 as latitude; for example "116.3,39.9" gives longitude 116.3
     * and latitude 39.9. If either point is null or has fewer than two parts, nothing is planned
     * and no screen opens.
     */
    fun routePlan(tripListChildBean: TripListBean.TripListChildBean) {
        val endPointList = tripListChildBean.endPoint?.split(",")
        // This startPoint is a local list and hides the activity field of the same name.
        val startPoint = tripListChildBean.startPoint?.split(",")
        // 算路节点（起终点）
        var startNode: BNRoutePlanNode
        var endNode: BNRoutePlanNode
        endPointList?.run {
            startPoint?.run {
                if (endPointList.size > 1 && startPoint.size > 1) {
                    startNode = BNRoutePlanNode.Builder()
                        .latitude(startPoint[1].toDouble())
                        .longitude(startPoint[0].toDouble())
                        .name(tripListChildBean.startName ?: "")
                        .build()
                    endNode = BNRoutePlanNode.Builder()
                        .latitude(endPointList[1].toDouble())
                        .longitude(endPointList[0].toDouble())
                        .name(tripListChildBean.endName ?: "")
                        .build()
                    val nodeList: MutableList<BNRoutePlanNode> = ArrayList()
                    nodeList.add(startNode)
                    nodeList.add(endNode)
                    val preferences = Bundle()
                    //车辆类型:0 汽车 1 电动车
                    preferences.putInt("calc_route_vehicle_type", 1)
                    // Results arrive as Messages on a Handler bound to the main looper, so
                    // starting NavigationActivity runs on the UI thread. Any message other than
                    // 8000 is ignored.
                    BaiduNaviManagerFactory.getRoutePlanManager()
                        .routePlan(nodeList, 1, preferences, object : Handler(
                            Looper.getMainLooper()
                        ) {
                            override fun handleMessage(msg: Message) {
                                // 8000：算路成功
                                if (msg.what == 8000) {
                                    BaiduNaviManagerFactory.getCommonSettingManager()
                                        .setMultiRouteEnable(true)
                                    startActivity(
                                        Intent(
                                            this@StartTripActivity,
                                            NavigationActivity::class.java
                                        )
                                    )
                                    withTransition()

                                }
                            }
                        })
                }

            }
        }
    }
}
