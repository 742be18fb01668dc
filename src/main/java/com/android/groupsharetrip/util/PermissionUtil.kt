/*
 * Checks and requests runtime permissions for storage, location, background location and the
 * camera. Each check method returns true only when every permission it covers is granted. Each
 * open method asks the activity through ActivityCompat with a request code from Code, and the
 * results come back to that activity's permission callback. The foreground location request and
 * the combined foreground and background request share one request code. A request for background
 * location on its own uses a separate code.
 */
package com.android.groupsharetrip.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.android.groupsharetrip.constant.Code

object PermissionUtil {

    /**
     * Both openLocationPermission and openBackgroundLocationListPermission use this code, so a
     * result handler cannot tell those two requests apart by code.
     */
    private const val locationCode = Code.LOCATION_CODE

    /**
     * The checks below read this array by index: 0 is fine location and 1 is coarse location.
     */
    private val permissionList =
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

    /**
     * Holds the two foreground location permissions plus background location, requested together
     * in one call.
     */
    private val backgroundLocationPermissionList =
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )

    /**
     * For this object the simple name is "PermissionUtil".
     */
    private val logTag = this::class.java.simpleName

    /**
     * 检查存储权限
     */
    fun checkStoragePermission(activity: Activity): Boolean {
        var result = true

        // If read access is missing, write access is not checked, and the result is false either
        // way.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result = false
        } else if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result = false
        }

        return result
    }

    /**
     * 检查定位权限
     */
    fun checkLocationPermission(activity: Activity): Boolean {
        var result = true
        // Both fine and coarse location must be granted. Coarse alone still gives false.
        if (ContextCompat.checkSelfPermission(
                activity,
                permissionList[0]
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result = false
        } else if (ContextCompat.checkSelfPermission(
                activity,
                permissionList[1]
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result = false
        }
        return result
    }

    /**
     * 检查摄像头权限
     */
    fun checkCameraPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查后台定位权限
     */
    fun checkBackgroundLocationPermission(activity: Activity): Boolean {
        // Background location exists only from Android Q, so on older versions this always returns
        // true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * 开启存储权限
     */
    fun openStoragePermission(activity: Activity) {
        // The result arrives in the activity's onRequestPermissionsResult under
        // REQUEST_CODE_ALL_FILE_PERMISSIONS.
        androidx.core.app.ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), Code.REQUEST_CODE_ALL_FILE_PERMISSIONS
        )
    }

    /**
     * 开启摄像头权限
     */
    fun openCameraPermission(activity: Activity) {
        androidx.core.app.ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA), Code.CAMERA_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * 开启定位权限
     */
    fun openLocationPermission(activity: Activity) {
        androidx.core.app.ActivityCompat.requestPermissions(
            activity,
            permissionList, locationCode
        )
    }

    /**
     * 开启后台定位权限
     */
    fun openBackgroundLocationPermission(activity: Activity) {
        val requestCode = Code.BACKGROUND_LOCATION_CODE
        // Only the background permission is in this request, so foreground location is not asked
        // for here.
        androidx.core.app.ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            ), requestCode
        )
    }

    /**
     * 开启后台定位权限（组合使用）
     */
    fun openBackgroundLocationListPermission(activity: Activity) {
        // The three permissions go out as a single request.
        androidx.core.app.ActivityCompat.requestPermissions(
            activity,
            backgroundLocationPermissionList,
            locationCode
        )
    }

    private fun loge(message: String) {
        // Messages are written at info level under the object's simple name.
        ELog.i(logTag, message)
    }

}
