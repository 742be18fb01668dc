// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNLightNaviManager): light navigation
// over the planned routes; it gives the routes, reports the chosen route's remaining time and distance when
// started and main-route changes to its listener; professional navigation starts when a route is planned.
package com.baidu.navisdk.adapter

import android.app.Activity
import com.baidu.navisdk.adapter.struct.BNRoutePlanItem

class IBNLightNaviManager internal constructor(private val routePlan: IBNRoutePlanManager) {
    fun interface IRouteClickedListener {
        fun routeClicked(routeIndex: Int)
    }

    private var listener: BNLightNaviListener? = null
    private var routeClickedListener: IRouteClickedListener? = null

    val remainRouteInfo: ArrayList<BNRoutePlanItem>?
        get() = if (routePlan.routes.isEmpty()) null else ArrayList(routePlan.routes)

    fun onCreate(activity: Activity) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}

    fun onDestroy(isSwitchToNavi: Boolean) {
        listener = null
        routeClickedListener = null
        routePlan.onMainRouteChanged = null
    }

    fun setLightNaviListener(listener: BNLightNaviListener?) {
        this.listener = listener
        routePlan.onMainRouteChanged = { this.listener?.onMainRouteChanged() }
    }

    fun setRouteClickedListener(listener: IRouteClickedListener?) {
        routeClickedListener = listener
    }

    fun startLightNavi(): Boolean {
        val route = routePlan.routes.getOrNull(routePlan.selectRouteId) ?: return false
        listener?.onRemainInfoUpdate(route.passTime.toInt(), route.length.toInt())
        return true
    }

    fun stopLightNavi(isSwitchToNavi: Boolean) {}

    fun startProfessionalNavi(): Boolean = routePlan.routes.isNotEmpty()
}
