/*
 * Immutable data holder for one push type string, with generated equals, hashCode and copy.
 */
package com.android.groupsharetrip.bean

data class JPushMessageBean(
    val pushType: String,
)
