/*
 * Runs as a foreground service that shows an ongoing notification and starts the Baidu
 * LBSTraceService. Each onStartCommand builds the notification, which first ensures the channel on
 * Android 8.0 and later. It then promotes the service with startForeground and starts
 * LBSTraceService. START_STICKY asks the system to recreate the service after it is killed.
 * onDestroy releases the MediaPlayer created in onCreate and removes the notification.
 * isAppInForeground and isServiceRunning only query ActivityManager and touch no fields.
 */
package com.android.groupsharetrip.util

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.android.groupsharetrip.base.TripApplication
import com.baidu.trace.LBSTraceService

class BaiduEaglEyeForegroundService : Service() {
    private var mediaPlayer: MediaPlayer? = null
    /**
     * This is set only on Android 8.0 and later, inside createNotificationChannel. On older
     * versions it stays null, so the cancelAll call in onDestroy does nothing there.
     */
    private var notificationManager: NotificationManager? = null
    private val NOTIFICATION_ID = 20231208 // 定义通知的ID
    private val CHANNEL_ID = "ForegroundServiceChannel" // 通道ID
    /**
     * 在Android 8.0（API级别26）及更高版本上创建一个通知通道，用于前台服务的通知。
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,// 通道ID
                "鹰眼轨迹服务", // 通道名称
                NotificationManager.IMPORTANCE_HIGH// 通知的重要性
            )

            notificationManager = getSystemService(NotificationManager::class.java)
            // Creating a channel whose ID already exists makes no duplicate, so repeated starts
            // reuse the same channel.
            notificationManager?.createNotificationChannel(serviceChannel)
        }
    }

    /**
     * 构建一个默认的通知
     */
    private fun getNotification(): Notification {
        createNotificationChannel()
        val builder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, CHANNEL_ID)
        } else {
            Notification.Builder(this)
        }

        return builder.setContentTitle("拼车助手")
            .setContentText("正在运行...")
            .setOngoing(true)
            .build()
    }

    /**
     * 判断程序是否在前台
     */
    fun isAppInForeground(context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        if (appProcesses != null) {
            for (appProcess in appProcesses) {
                // Only the process named after the package counts. Only the IMPORTANCE_FOREGROUND
                // level returns true, so a process that is visible but not in the foreground
                // returns false.
                if (appProcess.processName == context.packageName) {
                    if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 判断某个服务是否正在运行
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        var result = false
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = manager.getRunningServices(Int.MAX_VALUE)

        for (service in runningServices) {
            // Matches on the fully qualified class name, for example isServiceRunning(ctx,
            // LBSTraceService::class.java).
            if (serviceClass.name == service.service.className) {
                result = true
                break
            }
        }
        return result
    }

    override fun onCreate() {
        super.onCreate()
        //初始化一个音乐播放器
        mediaPlayer = MediaPlayer()
        //设置这个MediaPlayer工作的时候让CPU处在一直唤醒的状态
        mediaPlayer?.setWakeMode(TripApplication.context, PowerManager.PARTIAL_WAKE_LOCK)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
            // 停止前台服务并移除通知
            stopForeground(true)
            // stopForeground(true) removes this service's notification. cancelAll also clears
            // every other notification the app has posted.
            notificationManager?.cancelAll()
        }
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs on every start command and reuses the same ID, so the notification is replaced
        // rather than a second one added.
        startForeground(NOTIFICATION_ID, getNotification())
        val intent = Intent(this, LBSTraceService::class.java)
        startService(intent)
        return START_STICKY
    }

}
