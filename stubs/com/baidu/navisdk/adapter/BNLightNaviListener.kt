// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.BNLightNaviListener).
package com.baidu.navisdk.adapter

import com.baidu.navisdk.adapter.struct.BNaviInfo

interface BNLightNaviListener {
    fun updateGuideInfo(info: BNaviInfo)
    fun onRoadNameUpdate(roadName: String)
    fun onRemainInfoUpdate(leftTime: Int, leftDistance: Int)
    fun onMainRouteChanged()
}
