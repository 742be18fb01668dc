/*
 * Shows driving routes between a start and an end address with the Baidu navigation SDK, and hands
 * off to professional navigation when asked. onCreate restores both endpoints from SPHelper as
 * JSON; initView then either shows a plain map or calls startRoutePlan. startRoutePlan attaches
 * the navigation map, requests a route through onNavigationPlan and wires the light-navigation
 * listeners in selectRoute. The route-plan handler and the main-route listener both end in
 * initData, which fills up to three route tabs. Tapping either address opens
 * SelectAddressActivity; onActivityResult saves the pick and plans again. isSwitchToNavi records a
 * successful handoff, and the stop and destroy calls receive it.
 */
package com.android.groupsharetrip.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.util.BaiDuMapManager
import com.android.groupsharetrip.util.SPHelper
import com.baidu.mapapi.map.TextureMapView
import com.baidu.navisdk.adapter.BNLightNaviListener
import com.baidu.navisdk.adapter.BNRoutePlanNode
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory
import com.baidu.navisdk.adapter.struct.BNRoutePlanItem
import com.baidu.navisdk.adapter.struct.BNaviInfo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION", "SetTextI18n")
class PathPlanNavActivity : AppCompatActivity() {
    private val TAG = "PathPlanNavActivity"
    /**
     * Each SDK manager is fetched from the navigation factory on first access and then reused for
     * the life of the activity.
     */
    private val mBaiDuNavManager by lazy { BaiduNaviManagerFactory.getMapManager() }
    private val mBaiDuRoutePlanManager by lazy { BaiduNaviManagerFactory.getRoutePlanManager() }
    private val mBaiDuLightNavManager by lazy { BaiduNaviManagerFactory.getLightNaviManager() }
    private val mBaiDuMapManager by lazy { BaiDuMapManager.newInstance() }
    /**
     * Fallback label for the start field when the saved start has no name.
     */
    private val mStartName by lazy { intent.getStringExtra("startName") }

    /**
     * Current endpoints: seeded from SPHelper in onCreate, then replaced and written back by
     * onActivityResult.
     */
    private var currSearchStart: AddressBean.SearchAddressListBean? = null
    private var currSearchEnd: AddressBean.SearchAddressListBean? = null
    private var mStartSearch: AppCompatTextView? = null
    private var mEndSearch: AppCompatTextView? = null
    private var loadTipsViewLoadingLl: LinearLayout? = null
    private var mapContainer: FrameLayout? = null
    private var mMapView: TextureMapView? = null
    private var route_0: LinearLayout? = null
    private var route_1: LinearLayout? = null
    private var route_2: LinearLayout? = null
    private var btn_start_navi: TextView? = null
    var layout_3tab: LinearLayout? = null

    // 加载动画
    var mLottie: LottieAnimationView? = null
    /**
     * Set to true only after startProfessionalNavi succeeds, and reset to false by selectRoute;
     * onStop and onDestroy pass it to the light-navigation manager.
     */
    private var isSwitchToNavi = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_path_plan_nav)
        val startStr = SPHelper.getString("path_plan_start")
        val endStr = SPHelper.getString("path_plan_end")
        // Either bean can come back null; initView reads them only through safe calls before
        // deciding whether to plan.
        currSearchStart = Gson().fromJson(startStr,AddressBean.SearchAddressListBean::class.java)
        currSearchEnd = Gson().fromJson(endStr,AddressBean.SearchAddressListBean::class.java)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: the map manager is destroyed, the navigation map is detached from its
        // container, and light navigation is destroyed with the handoff flag.
        mBaiDuMapManager.onDestoryMap(true)
        mBaiDuNavManager.detach(mapContainer)
        mBaiDuLightNavManager.onDestroy(isSwitchToNavi)
    }

    override fun onPause() {
        super.onPause()
        mBaiDuNavManager.onPause()
        mBaiDuLightNavManager.onPause()
    }
    override fun onResume() {
        super.onResume()
        mBaiDuNavManager.onResume()
        mBaiDuLightNavManager.onResume()
    }

    override fun onStart() {
        super.onStart()
        mBaiDuLightNavManager.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Light navigation is stopped with the handoff flag before its own onStop runs.
        mBaiDuLightNavManager.stopLightNavi(isSwitchToNavi)
        mBaiDuLightNavManager.onStop()
    }

    @SuppressLint("LogNotTimber")
    private  fun initView() {
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener { finish() }
        mLottie = findViewById<LottieAnimationView>(R.id.lottie)
        // 搜索
        mStartSearch = findViewById(R.id.start_tv)
        mEndSearch = findViewById(R.id.end_tv)
        mapContainer = findViewById(R.id.map_container)
        mMapView = findViewById(R.id.mapView)

        route_0 = findViewById(R.id.route_0)
        route_1 = findViewById(R.id.route_1)
        route_2 = findViewById(R.id.route_2)
        btn_start_navi = findViewById(R.id.btn_start_navi)
        layout_3tab = findViewById(R.id.layout_3tab)
        loadTipsViewLoadingLl = findViewById(R.id.load_tips_view_loading_ll)
        // The route tabs stay hidden until initData fills them after a successful plan.
        layout_3tab?.visibility = View.GONE
        when {
            /*
            * 未选择地址，显示地图
            * */
            currSearchStart?.latitude.isNullOrEmpty() || currSearchEnd?.latitude.isNullOrEmpty() -> {
                mBaiDuMapManager.onBaiduMap(mMapView!!, this)
            }
            else ->{startRoutePlan(currSearchStart!!,currSearchEnd!!)}
        }
        // 设置搜索
        when{
            // The start label falls back from the saved name, to the startName intent extra, to
            // fixed text.
            !currSearchStart?.name.isNullOrEmpty() -> mStartSearch?.text = currSearchStart?.name
            else -> mStartSearch?.text = mStartName ?: "从当前位置开始"
        }
        when{
            !currSearchEnd?.name.isNullOrEmpty() -> mEndSearch?.text = currSearchEnd?.name
            else -> mEndSearch?.text="请输入终点位置"
        }
        // Each tab highlights itself locally and then tells the planner to use the route with the
        // same index, so route_0..route_2 map to indexes 0..2.
        route_0?.setOnClickListener {
            onRouteSelect(0)
            mBaiDuRoutePlanManager.selectRoute(0, null)
        }
        route_1?.setOnClickListener {
            onRouteSelect(1)
            mBaiDuRoutePlanManager.selectRoute(1, null)
        }
        route_2?.setOnClickListener {
            onRouteSelect(2)
            mBaiDuRoutePlanManager.selectRoute(2, null)
        }
        btn_start_navi?.setOnClickListener {
            // On success the flag is set before finish(), so the later onStop and onDestroy pass
            // true; on failure the screen stays and only a log line is written.
            val isSuccess = mBaiDuLightNavManager.startProfessionalNavi()
            if (isSuccess) {
                isSwitchToNavi = true
                startActivity(Intent(this, NavigationActivity::class.java))
                finish()
            } else {
                Log.e(TAG, "路线有误，无法进入专业导航")
            }
        }
        mStartSearch?.setOnClickListener{
            Intent(this, SelectAddressActivity::class.java).also{
                it.putExtra("sign", "jump_search_start_sign")
                it.putExtra("data", 1)
                // Request codes 0 and 1 tell onActivityResult whether the result is a start or an
                // end pick.
                startActivityForResult(it, 0)
            }
        }
        mEndSearch?.setOnClickListener{
            Intent(this, SelectAddressActivity::class.java).also{
                it.putExtra("sign", "jump_search_end_sign")
                it.putExtra("data", 2)
                startActivityForResult(it, 1)
            }
        }
    }

    /**
     * Reads the remaining routes from light navigation and fills one tab per route. route_0 is
     * never hidden, while route_1 and route_2 are hidden when their entry is missing. With two
     * routes, for example, route_0 and route_1 are filled and route_2 is GONE. The highlight then
     * follows the planner's selectRouteId.
     */
    internal fun initData() {
        // 刷新 tab UI 并显示
        layout_3tab?.visibility = View.VISIBLE
        mMapView?.visibility = View.GONE
        val routeList = mBaiDuLightNavManager.remainRouteInfo
        routeList?.run {
            if (this.size > 0 && this[0] != null) {
                route_0?.let { initTabView(it, this[0]) }
            }
            if (this.size > 1 && this[1] != null) {
                route_1?.let { initTabView(it, this[1])
                    it.visibility = View.VISIBLE
                }
            } else {
                route_1?.visibility = View.GONE
            }
            if (this.size > 2 && this[2] != null) {
                route_2?.let { initTabView(it, this[2])
                    it.visibility = View.VISIBLE
                }
            } else {
                route_2?.visibility = View.GONE
            }
        }
        val selectedRouteIndex = mBaiDuRoutePlanManager.selectRouteId
        onRouteSelect(selectedRouteIndex)
    }

    /**
     * 仅展示：
     * 路线偏好、耗时、距离、红绿灯个数
     */
    @SuppressLint("SetTextI18n")
    private fun initTabView(layout: LinearLayout, item: BNRoutePlanItem) {
        (layout.findViewById<View>(R.id.prefer) as TextView).text = item.pusLabelName
        // passTime is divided by 60 and length by 1000, so 750 and 12300 display as "12.5分钟" and
        // "12.3公里".
        val timeString = String.format("%.1f分钟", item.passTime.toFloat() / 60)
        (layout.findViewById<View>(R.id.time) as TextView).text = timeString
        val disString = String.format("%.1f公里", item.length.toFloat() / 1000)
        (layout.findViewById<View>(R.id.distance) as TextView).text = disString
        (layout.findViewById<View>(R.id.traffic_light) as TextView).text = item.lights.toString()
    }

    private fun onNavigationPlan(start: AddressBean.SearchAddressListBean, end: AddressBean.SearchAddressListBean) {
        if (start.latitude.isNullOrEmpty() || end.latitude.isNullOrEmpty()) {
            return
        }
        // 起终点
        val sNode = BNRoutePlanNode.Builder()
            .latitude(start.latitude!!.toDouble())
            .longitude(start.longitude!!.toDouble())
            .name(start.name ?: "").build()

        val eNode = BNRoutePlanNode.Builder()
            .latitude(end.latitude!!.toDouble())
            .longitude(end.longitude!!.toDouble())
            .name(end.name ?: "").build()

        // The start node must come first and the end node second.
        val nodes: MutableList<BNRoutePlanNode> = ArrayList()
        nodes.add(sNode) // 起点
        nodes.add(eNode) // 终点

        val callbackLongValue = Bundle()
        callbackLongValue.putInt("calc_route_vehicle_type", 1) // 方式
        // Any running light navigation is stopped before a new plan; false marks this as not a
        // handoff to professional navigation.
        mBaiDuLightNavManager.stopLightNavi(false)
        // The handler runs on the main looper, so handleMessage can touch views. 1000 and 1003 are
        // only logged, 1002 starts light navigation, and 8000 refreshes the tabs. Any other code
        // is ignored.
        mBaiDuRoutePlanManager.routePlan(nodes, 1, callbackLongValue, object : Handler(Looper.getMainLooper()) {
                @SuppressLint("LogNotTimber")
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        1000 -> {
                            Log.i(TAG, "算路开始")
                        }
                        1002 -> {
                            Log.i(TAG, "算路成功")
                            mBaiDuLightNavManager.startLightNavi()
                        }
                        1003 -> {
                            Log.i(TAG, "算路失败")
                        }
                        8000 -> {
                            Log.i(TAG, "算路成功准备进入导航")
                            // A coroutine lets the 200 ms delay suspend instead of blocking the
                            // main thread while the loading animation plays. Afterwards the tabs
                            // come back and initData fills them.
                            CoroutineScope(Dispatchers.Main).launch {
                                layout_3tab?.visibility = View.GONE
                                mLottie?.setAnimation("loading.json")
                                mLottie?.repeatCount = LottieDrawable.INFINITE
                                mLottie?.playAnimation()
                                mLottie?.visibility = View.VISIBLE
                                delay(200)
                                mLottie?.clearAnimation()
                                mLottie?.visibility = View.GONE
                                layout_3tab?.visibility = View.VISIBLE
                                initData()
                            }
                        }
                    }
                }
            })
    }

    /**
     * 更新路线 tab 的选中状态
     */
    private fun onRouteSelect(index: Int) {
        // An index outside 0..2 leaves the current highlight unchanged.
        when (index) {
            0 -> {
                route_0?.isSelected = true
                route_1?.isSelected = false
                route_2?.isSelected = false
            }
            1 -> {
                route_0?.isSelected = false
                route_1?.isSelected = true
                route_2?.isSelected = false
            }
            2 -> {
                route_0?.isSelected = false
                route_1?.isSelected = false
                route_2?.isSelected = true
            }
            else -> {}
        }
    }

    /**
     * 开启多路线浅导航并监听路线切换
     */
    private fun selectRoute() {
        // Enables multi-route results so up to three alternatives can reach the tabs. Whenever the
        // main route changes, the listener rebuilds the tabs through initData.
        isSwitchToNavi = false
        val commonSettingManager = BaiduNaviManagerFactory.getCommonSettingManager()
        commonSettingManager.setMultiRouteEnable(true)
        mBaiDuLightNavManager.setLightNaviListener(object : BNLightNaviListener {
            override fun updateGuideInfo(info: BNaviInfo) { }
            override fun onRoadNameUpdate(roadName: String) { }
            override fun onRemainInfoUpdate(leftTime: Int, leftDistance: Int) { }
            override fun onMainRouteChanged() {
                initData()
            }

        })
        // Called right after onNavigationPlan has requested the plan, and again from its handler
        // when 1002 arrives.
        mBaiDuLightNavManager.startLightNavi()
        // A route tapped on the map is kept in step with the tab highlight and the planner, just
        // as a tab tap is.
        mBaiDuLightNavManager.setRouteClickedListener { routeIndex ->
            onRouteSelect(routeIndex)
            mBaiDuRoutePlanManager.selectRoute(routeIndex, null)
        }

        // onActivityResult shows the loading tip before planning again; here it is hidden 700 ms
        // later.
        if(loadTipsViewLoadingLl?.visibility == View.VISIBLE){
            CoroutineScope(Dispatchers.Main).launch {
                delay(700)
                loadTipsViewLoadingLl?.visibility = View.GONE
            }
        }
    }

    private fun startRoutePlan(start :AddressBean.SearchAddressListBean,end:AddressBean.SearchAddressListBean){
        // Runs again on every replan from onActivityResult. Order: create light navigation, set
        // route margins, attach the map, plan, then wire the listeners.
        mBaiDuLightNavManager.onCreate(this)
        val manager = BaiduNaviManagerFactory.getLightNaviSettingManager()
        // The first and third margins are raw pixels, while the second and fourth are converted
        // from 100 dp and 200 dp.
        manager.setRouteMargin(100, dip2px(this,100f), 100, dip2px(this,200f))
        mBaiDuNavManager.attach(mapContainer)
        onNavigationPlan(start,end)
        selectRoute()
    }

    // DP转换PX工具方法
    fun dip2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to nearest: at density 2.75, 100 dp gives 275.5,
        // which becomes 275 px.
        return (dp * scale + 0.5f).toInt()
    }

    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var pickedStart: AddressBean.SearchAddressListBean? = null
        var pickedEnd: AddressBean.SearchAddressListBean? = null
        when {
            (requestCode == 0 && resultCode == 0) -> {
                if (data ==null) return
                data.getSerializableExtra("startData")?.let {
                    pickedStart = it as AddressBean.SearchAddressListBean
                    mStartSearch?.text = pickedStart!!.name
                    currSearchStart  = pickedStart
                    // Saving to SPHelper means the next onCreate restores this choice.
                    SPHelper.put("path_plan_start",pickedStart!!)
                }
            }
        }
        when{
            (requestCode == 1 && resultCode == 1) -> {
                if (data ==null) return
                data.getSerializableExtra("endData")?.let {
                    pickedEnd = it as AddressBean.SearchAddressListBean
                    mEndSearch?.text = pickedEnd!!.name
                    currSearchEnd  = pickedEnd
                    // An end pick counts only when request and result codes are both 1, and it is
                    // saved the same way.
                    SPHelper.put("path_plan_end",pickedEnd!!)
                }
            }
        }

        // 开始算路
        when {
            (pickedStart == null && pickedEnd!= null) -> {
                if (currSearchStart != null) {
                    loadTipsViewLoadingLl?.visibility = View.VISIBLE
                    startRoutePlan(currSearchStart!!,pickedEnd!!)
                }
            }
            (pickedStart != null && pickedEnd== null) ->{
                if (currSearchEnd != null) {
                    loadTipsViewLoadingLl?.visibility = View.VISIBLE
                    startRoutePlan(pickedStart!!,currSearchEnd!!)
                }
            }
            (pickedStart == null && pickedEnd== null) ->{
                if (currSearchStart != null && currSearchEnd != null) {
                    startRoutePlan(currSearchStart!!,currSearchEnd!!)
                }
            }
        }
    }


}
