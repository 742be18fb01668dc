/*
 * Immutable location sample with coordinates, times, accuracy radius, speed, direction, height and
 * floor.
 */
package com.android.groupsharetrip.bean

data class Point(
    val create_time: String,
    val direction: Int,
    val floor: String,
    val height: Int,
    val latitude: Double,
    val loc_time: Int,
    val locate_mode: String,
    val longitude: Double,
    val radius: Int,
    val speed: Double
)
