/*
 * Holds the policy page addresses, the update package address and the bottom-tab values HOME 0,
 * TRIP 1 and MY 3, with no 2 defined here.
 */
package com.android.groupsharetrip.constant

/**
 * 常量
 */
object Constant {
    // 服务协议
    const val SERVICE_POLICY_URL = "file:///android_asset/service_policy.html"
    // 隐私协议
    const val PRIVACY_URL = "http://www.app.example/privacy.html"
    //版本更新apk地址
    const val APK_URL = "https://www.app.example/downLoad/android/云帆出行.apk"

    //Bottom
    const val TRIP = 1
    const val MY = 3
    const val HOME = 0

}
