/*
 * Serializable record of one extra cost on an order, with amount, reason, attachment and audit
 * fields all stored as strings.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 其他费用
 */
class CostChargesBean : Serializable {

    var id: String = ""
    var orderId: String = "" // 用车订单id
    var amount: String = "" // 金额
    var reason: String = "" // 原因
    var enclosure: String = "" // 附件
    var createBy: String = ""
    var createTime: String = ""
    var modifyTime: String = ""
    var version: String = ""
    var modifyIp: String = ""  //修改ip

}
