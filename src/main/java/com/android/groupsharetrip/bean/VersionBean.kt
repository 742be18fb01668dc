/*
 * Immutable data class holding a version message, type code, version and URL.
 */
package com.android.groupsharetrip.bean

data class VersionBean(
    val msg: String,
    val type: Int,
    val version: String,
    val url: String
)
