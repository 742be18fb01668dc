// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNLightNaviSettingManager): the route
// margins (nothing is drawn, so they are only kept).
package com.baidu.navisdk.adapter

class IBNLightNaviSettingManager {
    private var margins = IntArray(4)

    fun setRouteMargin(left: Int, top: Int, right: Int, bottom: Int) {
        margins = intArrayOf(left, top, right, bottom)
    }
}
