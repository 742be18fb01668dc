/*
 * One message as a data class; readFlag is its only mutable field, so it can be flipped to mark
 * the message read, which also changes equals and hashCode.
 */
package com.android.groupsharetrip.bean

data class MessageBean(
    val createTime: String,
    val id: Int,
    val memberIds: String,
    val modifyIp: String,
    val modifyTime: String,
    val msgCategory: String,
    val msgContent: String,
    val msgType: String,
    var readFlag: Boolean,
    val sendStatus: String,
    val sendTime: String,
    val sender: String,
    val sn: String,
    val title: String,
    val version: Int
)
