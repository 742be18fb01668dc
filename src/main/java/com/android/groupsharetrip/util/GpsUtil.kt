/*
 * Checks whether location is enabled and opens the system location settings.
 */
package com.android.groupsharetrip.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.android.groupsharetrip.constant.Code

object GpsUtil {

    /**
     * 定位服务是否打开（GPS或网络定位任一打开即可）
     */
    fun isOPen(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either provider is on, so network-only location also counts as enabled.
        return gps || network
    }

    /**
     * 打开系统定位设置页，返回时以 Code.OPEN_GPS_SETTING 回到 onActivityResult
     */
    fun openGPS(activity: Activity) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The request code only marks the return from settings; on return, read the state again
        // with isOPen.
        activity.startActivityForResult(intent, Code.OPEN_GPS_SETTING)
    }
}
