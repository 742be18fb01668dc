/*
 * Rejects repeated clicks that arrive within 450 ms, using one timestamp shared by all callers.
 */
package com.android.groupsharetrip.util

object FastClickUtil {

    /**
     * 最小点击时间 单位毫秒
     */
    private const val MIN_CLICK_TIME = 450

    /**
     * 上一次点击时间
     */
    private var lastClickTime: Long = 0

    /**
     * true为快速点击
     */
    fun check(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: clicks at 1000 and 1300 ms are 300 ms apart, so check returns true and
        // lastClickTime stays 1000.
        return if (currentTime - lastClickTime > MIN_CLICK_TIME) {
            lastClickTime = currentTime
            false
        } else {
            true
        }
    }
}
