/*
 * Serializable audit record whose fields, including approvalTime and isConsent, are all strings
 * defaulting to empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 审核记录Bean
 */
class AuditRecordBean:Serializable {
    var id=""
    var orderId=""
    var processNodeName=""
    var actualOperatorName=""
    var reason=""
    var isConsent=""
    var approvalTime=""
    var createBy=""
    var createTime=""
    var type=""
}
