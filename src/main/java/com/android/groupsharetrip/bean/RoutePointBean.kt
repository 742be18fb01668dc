/*
 * Read-only route result: total distance, start and end points, a point list, and status with a
 * message.
 */
package com.android.groupsharetrip.bean

data class RoutePointBean(
    val distance: Double,
    val end_point: EndPoint,
    val message: String,
    val points: List<Point>,
    val size: Int,
    val start_point: StartPoint,
    val status: Int,
    val toll_distance: Double,
    val total: Int
)
