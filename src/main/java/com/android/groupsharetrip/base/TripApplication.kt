/*
 * Stores the application context in a static field at start, prepares preferences and toasts, then
 * runs onStartInit to set up logging, crash reporting, the HTTP client, WeChat, and the Baidu map,
 * location, trace and navigation SDKs, ending with a debuggable check. The companion's init block
 * registers global SmartRefreshLayout defaults when the class is loaded, so every refresh layout
 * built later picks them up. The companion also holds the shared WeChat API handle and the
 * database name and version.
 */
package com.android.groupsharetrip.base

import android.app.Application
import android.content.Context

import com.android.groupsharetrip.util.CrashHandler
import com.android.groupsharetrip.util.CustomToast
import com.android.groupsharetrip.util.DebuggerFixer
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.MyActivityLifecycleCallbacks
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.util.getDp
import com.android.groupsharetrip.widget.DefaultFooter
import com.android.groupsharetrip.widget.DefaultHeader
import com.baidu.location.LocationClient
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory
import com.baidu.trace.LBSTraceClient
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.bugly.crashreport.CrashReport

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import me.jessyan.autosize.utils.AutoSizeUtils

class TripApplication : Application() {

    private val tAG = TripApplication::class.java.simpleName

    companion object {
        // wx
        var iwxapi: IWXAPI? = null

        // context
        lateinit var context: Context

        // version
        const val sqlVersion = 3

        // name
        const val sqlName = "GroupShareTripSql.db"

        var tripApplication: TripApplication? = null

        //  static 全局的下拉刷新配置
        init {
            // Each new refresh layout gets auto load-more, no overscroll bounce or drag, content
            // scrolling after a load, and a cleared no-more-data state.
            SmartRefreshLayout.setDefaultRefreshInitializer { _: Context, layout: RefreshLayout ->

                //全局设置
                layout.setEnableAutoLoadMore(true)
                layout.setEnableOverScrollBounce(false)
                layout.setEnableOverScrollDrag(false)
                layout.setEnableScrollContentWhenLoaded(true)
                layout.resetNoMoreData()
            }

            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->

                layout.setHeaderHeightPx(getDp(20f))
                DefaultHeader(context)
            }

            // The footer is 20 dp converted through AutoSizeUtils, while the header gets the same
            // 20 through getDp.
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->

                layout.setFooterHeightPx(AutoSizeUtils.dp2px(context, 20f))
                DefaultFooter(context)
            }
        }
    }

    /**
     * 初始化百度地图
     */
    private fun initBaiDuMap() {
        registerActivityLifecycleCallbacks(MyActivityLifecycleCallbacks())
        // Consent is recorded before initialize, and the coordinate type is then set to GCJ02 for
        // the map SDK.
        SDKInitializer.setAgreePrivacy(context, true)
        SDKInitializer.initialize(context)
        SDKInitializer.setCoordType(CoordType.GCJ02)
        LocationClient.setAgreePrivacy(true)
        LBSTraceClient.setAgreePrivacy(context, true)
        BaiduNaviManagerFactory.getBaiduNaviManager().setVdrEnable(true)
    }

    private fun initBugLy() {
        CrashHandler.getInstance().init()
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true)
    }

    private fun initLogger() {
        ELog.setup(false)
    }

    /**
     *  okgo初始化
     */
    private fun initOkGo() {
        val builder = OkHttpClient.Builder()

        //全局超时时间
        val timeout = 60000L
        // Read, write and connect timeouts are each 60000 ms, which is 60 seconds.
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)

        // Requests use no cache, with cache time -1, and a retry count of 5.
        OkGo.getInstance().init(this)
            .setOkHttpClient(builder.build())
            .setCacheMode(CacheMode.NO_CACHE)
            .setCacheTime(-1L)
            .setRetryCount(5)
    }

    private fun initPgyer() {
    }

    /**
     * 微信初始化
     */
    private fun initWechat() {
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        iwxapi?.registerApp("YOUR_WECHAT_APP_ID")

    }

    override fun onCreate() {
        super.onCreate()
        // Must be set before onStartInit, because every init helper reads the lateinit context,
        // and reading it unset throws.
        context = applicationContext
        SPHelper.init(this)
        CustomToast.init(this)
        onStartInit()
    }

    /**
     * 函数功能： app 全局初始化
     */
    fun onStartInit() {
        // The helpers run in this order, with the debuggable check last, after every SDK is set
        // up.
        initLogger()
        initBugLy()
        initOkGo()
        initPgyer()
        initWechat()
        initBaiDuMap()
        DebuggerFixer.checkDebuggableInNotDebugMode(context)
    }
}
