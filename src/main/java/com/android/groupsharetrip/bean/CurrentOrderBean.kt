package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 用车订单的实体类数据
 */
class CurrentOrderBean : Serializable {

    /**
     * All fields default to empty strings, so a missing value reads as "" and never as null.
     */
    var id: String = ""
    var enterpriseId: String = ""
    var affiliatesId: String = ""
    var enterpriseName: String = ""
    var affiliatesName: String = ""
    var sn: String = ""
    var billRules: String = ""// 计费规则
    var rentId: String = "" //租车人id
    var rentUsername: String = "" // 租车人账号用户名
    var rentName: String = "" // 租车人账号昵称
    var carId: String = "" // 车辆id
    var carLicensePlate: String = ""//车牌号
    var carImage: String = ""//车辆图片Url
    var vehicleType: String = "" // 车型
    var vehicleOwnerId: String = ""//修改成的车主id
    var type: String = "" // 用车类型
    var vehicleOwnerName: String = ""// 车主姓名
    var vehicleOwnerUsername: String = ""// 车主用户名
    var estimateStartTime: String = ""// 预计开始时间
    var actualStartTime: String = ""// 实际开始时间
    var dueTime: String = ""// 实际到达时间
    var startPoint: String = "" //起始经纬度
    var endPoint: String = "" //结束经纬度
    var startName: String = ""// 起始地
    var endName: String = "" //目的地
    var travelReason: String = "" //用车事由
    var roundTripFlag: String = "" // 往返标记
    var amount: String = "" //订单总计金额
    /**
     * Status is a string, so compare it against "0" to "3" and not against numbers.
     */
    var status: String = ""  //用车单状态:(0未知；1已发起用车 ；2 出发；3到达)
    var auditStatus: String = "" //订单审批状态
    /**
     * Distance is in metres and travel time in seconds; for example "2500" is 2.5 km.
     */
    var distance: String = "" //行驶距离 m
    var travelTime: String = "" // 行驶时长s
    var createBy: String = "" //创建人
    var createTime: String = "" // 创建时间
    var modifyBy: String = ""  //修改人
    var modifyTime: String = "" // 修改时间
    var modifyIp: String = ""  //修改ip
    var version: String = ""// 版本号
}
