/*
 * Serializable page of trip records, with nested types for each trip and for deduction quota
 * figures. The outer bean pairs a page count string with a nullable, mutable list of
 * TripListChildBean. The nested classes lack the inner keyword, so they can be created without an
 * outer instance. Nearly every value, numbers and times included, is held as a String, so callers
 * must parse it before doing arithmetic or comparisons.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class TripListBean : Serializable {
    /**
     * A new instance reports the string "1" until pages is assigned, not a number.
     */
    var pages: String = "1"
    /**
     * Null until assigned, which is distinct from an empty list, so callers must null-check before
     * iterating.
     */
    var records: MutableList<TripListChildBean>? = null

    class TripListChildBean : Serializable {
        var actualEndName: String? = null
        var actualEndPoint: String? = null
        var actualEndTime: String? = null
        var actualStartName: String? = null
        var actualStartPoint: String? = null
        var actualStartTime: String? = null
        var additionalCosts: String? = null
        var affiliatesId: String? = null
        var enterpriseName: String? = null
        var affiliatesName: String? = null
        var amount: String? = null
        var auditReason: String? = null
        var auditStatus: String? = null
        var billRules: String? = null
        var carId: String? = null
        var carImage: String? = null
        var carLicensePlate: String? = null
        var createBy: String? = null
        var createTime: String? = null
        var deductionsQuota: String? = null
        var distance: String? = null
        var electrocarPhoto: String? = null
        var endName: String? = null
        var endPoint: String? = null
        var enterpriseId: String? = null
        var estimateEndTime: String? = null
        var estimateStartTime: String? = null
        var extraAmount: String? = null
        /**
         * Unlike the surrounding nullable strings, this flag and isShowPrice are non-null Booleans
         * that start false.
         */
        var hasPartner: Boolean = false
        var id: String? = null
        var isShowPrice: Boolean = false
        var modifyIp: String? = null
        var modifyTime: String? = null
        var partners: String? = null
        var rentId: String? = null
        var rentFlag: String? = null
        var rentName: String? = null
        var rentUsername: String? = null
        var roundTripFlag: String? = null
        /**
         * A nullable list of strings, so null and empty are separate states to handle.
         */
        var routePlanningCoordinateList: MutableList<String>? = null
        var selfUseFlag: String? = null
        var sn: String? = null
        var startName: String? = null
        var startPoint: String? = null
        var status: String? = null
        var timeAmount: String? = null
        var travelReason: String? = null
        var travelTime: String? = null
        var tripMode: String? = null
        var type: String? = null
        var vehicleOwnerId: String? = null
        var vehicleOwnerName: String? = null
        var vehicleOwnerUsername: String? = null
        var vehicleType: String? = null
        var version: String? = null
    }

    /**
     * Holds balance and quota figures as nullable strings; it is nested here but no TripListBean
     * field refers to it.
     */
    class DeductingAmountBean : Serializable {
        var currentBalance: String? = null
        var dayMaxQuota: String? = null
        var dayRemainQuota: String? = null
        var monthMaxQuota: String? = null
        var monthRemainQuota: String? = null
        var quota: String? = null
    }
}
