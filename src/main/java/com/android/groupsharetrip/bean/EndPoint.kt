/*
 * Immutable data class holding latitude, longitude and an integer loc_time.
 */
package com.android.groupsharetrip.bean

data class EndPoint(
    val latitude: Double,
    val loc_time: Int,
    val longitude: Double
)
