/*
 * Reports network connectivity through ConnectivityManager. isConnected takes the active network.
 * On API 23 and up it checks the INTERNET capability, and below that it checks the legacy
 * NetworkInfo state. The Wi-Fi and mobile checks scan every legacy NetworkInfo by type name.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

/**
 * 网络状态获取
 */
object NetWorkUtil {
    /**
     * 是否有网络（wifi 或者移动网络）
     */
    fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no active network this falls through to false.
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities != null) {
                    // INTERNET means only that the network claims internet access. It does not
                    // mean the access has been validated.
                    return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            }
            false
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null) {
                // Both the connected flag and the CONNECTED state must hold.
                return (networkInfo.isConnected
                        && networkInfo.state == NetworkInfo.State.CONNECTED)
            }
            false
        }
    }

    /**
     * 判断WIFI是否连接
     */
    fun isWifiCon(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnect = false
        val infos = connectivityManager.allNetworkInfo
        for (info in infos) {
            // The type name is compared ignoring case. Any connected Wi-Fi entry makes the result
            // true, and later entries cannot reset it.
            if (info.typeName.equals("WIFI", ignoreCase = true) &&
                info.isConnected
            ) {
                isConnect = true
            }
        }
        return isConnect
    }

    /**
     * 判断移动网络是否连接
     */
    fun isMobileAva(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnect = false
        val infos = connectivityManager.allNetworkInfo
        for (info in infos) {
            // This uses the same rule as the Wi-Fi scan but matches "MOBILE" type entries.
            if (info.typeName.equals("MOBILE", ignoreCase = true) &&
                info.isConnected
            ) {
                isConnect = true
            }
        }
        return isConnect
    }
}
