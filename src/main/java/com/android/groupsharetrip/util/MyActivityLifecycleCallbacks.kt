/*
 * Switches BaiduEaglEyeForegroundService on and off as the app moves between foreground and
 * background. When an activity stops, the app process is checked with ActivityManager. If the
 * process is no longer foreground, the service is started. When an activity resumes while the
 * process is foreground, a running instance of the service is stopped. The other lifecycle hooks
 * do nothing.
 */
package com.android.groupsharetrip.util

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

@Suppress("DEPRECATION")
class MyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null list is treated as not foreground.
        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (appProcess in runningAppProcesses) {
                // The process name must equal the package name. Processes with other names, such
                // as separate ":" processes, are not counted.
                if (appProcess.processName == context.packageName &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // The service is stopped only if it shows up as running, so resuming again has no further
        // effect.
        if (isAppInForeground(activity)) {
            if (isServiceRunning(
                    activity,
                    BaiduEaglEyeForegroundService::class.java
                )
            ) {
                activity.stopService(
                    Intent(
                        activity,
                        BaiduEaglEyeForegroundService::class.java
                    )
                )
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        // During a switch between two activities the process is still foreground, so the service
        // is not started.
        if (isAppInForeground(activity)) {
            return
        }
        val intent = Intent(activity, BaiduEaglEyeForegroundService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started foreground service must call startForeground soon after it
            // starts.
            activity.startForegroundService(intent)
        } else {
            activity.startService(intent)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    private fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The class names are compared exactly, and the first match ends the search.
        for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
