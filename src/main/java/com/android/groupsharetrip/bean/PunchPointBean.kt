/*
 * Immutable punch-point record for a trip, with amount, distance, identifiers and creation and
 * modification audit fields.
 */
package com.android.groupsharetrip.bean

data class PunchPointBean(
    val amount: Double,
    val createBy: Int,
    val createTime: String,
    val distance: Double,
    val id: Int,
    val modifyIp: String,
    val modifyTime: String,
    //行程ID
    val orderId: Int,
    //打卡点
    val punchPoint: String,
    val version: Int
)
