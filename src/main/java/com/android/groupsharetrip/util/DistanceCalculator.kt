/*
 * Computes the great-circle distance in kilometres between two points given in degrees, using the
 * haversine formula on a sphere of radius 6371 km.
 */
package com.android.groupsharetrip.util

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class DistanceCalculator {
    companion object {
        private const val EARTH_RADIUS = 6371
        fun calculateDistanceInKilometer(userLat: Double, userLng: Double, venueLat: Double, venueLng: Double): Double {
            val latDistance = Math.toRadians(venueLat - userLat)
            val lngDistance = Math.toRadians(venueLng - userLng)
            val a = (sin(latDistance / 2) * sin(latDistance / 2)
                    + (cos(Math.toRadians(userLat)) * cos(Math.toRadians(venueLat))
                    * sin(lngDistance / 2) * sin(lngDistance / 2)))
            // For example, points one degree of latitude apart on a meridian give a ≈ 7.615e-5 and
            // c ≈ 0.017453 rad, so the result is about 111.19 km; identical points give 0.
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return (EARTH_RADIUS * c).toDouble()
        }
    }
}
