// Stand-in for the Baidu Navigation SDK (com.baidu.navisdk.adapter.IBNRoutePlanManager): plans up to three
// routes between the first and last nodes, computed from the two ends: the straight line, and the two street-
// grid routes (east-west first, north-south first) when they differ from it; lengths by haversine, times at
// 20 km/h for "calc_route_vehicle_type" 1 (electric bike) and 40 km/h otherwise, one traffic light a kilometre.
// Reports 1000 (start), then 1002 (success) and 8000 (ready for navigation), or 1003 (failure) to the handler.
package com.baidu.navisdk.adapter

import android.os.Bundle
import android.os.Handler
import com.baidu.mapapi.Places
import com.baidu.navisdk.adapter.struct.BNRoutePlanItem

class IBNRoutePlanManager {
    internal val routes = ArrayList<BNRoutePlanItem>()
    internal var onMainRouteChanged: (() -> Unit)? = null
    var selectRouteId = 0
        private set

    fun routePlan(nodes: List<BNRoutePlanNode>, preference: Int, extras: Bundle?, handler: Handler?) {
        handler?.sendEmptyMessage(1000)
        routes.clear()
        selectRouteId = 0
        if (nodes.size < 2) {
            handler?.sendEmptyMessage(1003)
            return
        }
        val s = nodes.first()
        val e = nodes.last()
        val speed = (if (extras?.getInt("calc_route_vehicle_type") == 1) 20 else 40) / 3.6
        val ways = listOf(
            "推荐" to listOf(doubleArrayOf(s.latitude, s.longitude), doubleArrayOf(e.latitude, e.longitude)),
            "方案二" to listOf(doubleArrayOf(s.latitude, s.longitude), doubleArrayOf(s.latitude, e.longitude), doubleArrayOf(e.latitude, e.longitude)),
            "方案三" to listOf(doubleArrayOf(s.latitude, s.longitude), doubleArrayOf(e.latitude, s.longitude), doubleArrayOf(e.latitude, e.longitude))
        )
        for ((label, points) in ways) {
            val length = points.zipWithNext { a, b -> Places.distance(a[0], a[1], b[0], b[1]) }.sum()
            if (routes.any { Math.abs(it.length - length) < 1 }) continue
            routes.add(BNRoutePlanItem(label, length, (length / speed).toLong(), (length / 1000).toInt()))
        }
        handler?.sendEmptyMessage(1002)
        handler?.sendEmptyMessage(8000)
    }

    fun selectRoute(index: Int, handler: Handler?) {
        if (index !in routes.indices || index == selectRouteId) return
        selectRouteId = index
        onMainRouteChanged?.invoke()
    }
}
