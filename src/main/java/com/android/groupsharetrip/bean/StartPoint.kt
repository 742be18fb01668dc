/*
 * Read-only latitude and longitude with an integer loc_time, used as RoutePointBean's start_point.
 */
package com.android.groupsharetrip.bean

data class StartPoint(
    val latitude: Double,
    val loc_time: Int,
    val longitude: Double
)
