/*
 * Holds the field names for network-related values, from timestamp and token to signature and
 * location, with camelCase and snake_case mixed exactly as written.
 */
package com.android.groupsharetrip.constant

/**
 * 网络相关key
 */
object HttpConstant {
    const val RETIMESTAMP: String = "reqtimestamp"
    const val ZT_ID: String = "ztid"
    const val Device_No: String = "deviceNo"
    //token
    const val TOKEN: String = "token"
    //客户端id
    const val CLIENT_ID: String = "client_id"
    //签名
    const val SIGN: String = "sign"
    //版本号
    const val VERSION: String = "version"
    //语言
    const val LANGUAGE: String = "language"
    /**
     * DEVICE holds the value "android" rather than a field name, unlike its neighbours.
     */
    const val DEVICE: String = "android"
    const val TERMINAL_NO: String = "terminal_no"
    const val COORDINATE: String = "coordinate"
    const val CITY: String = "city"
    const val PROVINCE: String = "province"
}
