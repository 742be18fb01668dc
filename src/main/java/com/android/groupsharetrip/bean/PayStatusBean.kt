/*
 * Immutable payment status result: error message, error status and a flag.
 */
package com.android.groupsharetrip.bean

data class PayStatusBean(
    val errorMsg: String,
    val errorStatus: String,
    val flag: Boolean
)
