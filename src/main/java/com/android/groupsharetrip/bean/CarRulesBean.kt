package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 收费规则
 */
class CarRulesBean : Serializable {
    var mapFlag: String = "" // 计费里程地图标识
    var rate: String = "" // 里程单价
    var unit: String = ""//里程单价单位(公里/千米)
    var type: String = "" //类型:1 时长2分钟;3 里程:4时长+里程
    var tripUnit: String = ""//里程阶梯单位(公里/千米)
    var timeAmount: String = "" // 时长阶梯金额
    var tripAmount: String = ""// 里程阶梯金额
    var timeUnit: String = "" // 时长阶梯单位(小时(h)/分钟)
    /**
     * Unlike the other fields, these two stay null when unset, so check for null rather than
     * empty.
     */
    var amount: String? = null  // 出租方报价
    var account: String? = null   // 报价合计
}
