// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNRouteGuideManager): guidance on the
// chosen planned route; its view is a plain view that renders nothing, so guidance runs until its host is
// destroyed (nothing drives it to its end).
package com.baidu.navisdk.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.baidu.navisdk.adapter.struct.BNGuideConfig

class IBNRouteGuideManager internal constructor(private val routePlan: IBNRoutePlanManager) {
    private var listener: IBNaviListener? = null

    fun onCreate(activity: Activity, config: BNGuideConfig): View? =
        if (routePlan.routes.isEmpty()) null else FrameLayout(activity)

    fun setNaviListener(listener: IBNaviListener?) {
        this.listener = listener
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}

    fun onDestroy(isSwitchToNavi: Boolean) {
        listener = null
    }
}
