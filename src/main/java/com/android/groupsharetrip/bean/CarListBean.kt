/*
 * Serializable vehicle record with licence, audit and image fields held as strings; meFlag and
 * selectableFlag hold text flags rather than booleans.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class CarListBean :Serializable{
    var id=""
    var createBy= ""
    var modifyBy = ""
    var createTime = ""
    var modifyTime = ""
    var version = ""
    var drivingLicense = ""
    var drivingLicenseAuxiliaryPage = ""
    var vehicleType = ""
    var memberId = ""
    var licensePlate = ""
    var auditOperator = ""
    var auditStatus = ""
    var auditReason = ""
    var auditDate = ""
    var meFlag = ""//是否是我 "true"或"false"
    var selectableFlag = ""//是否有资格选中  "0"或者"1"
    var imageUrls=""
    var sn=""
    var vehicleTypeId=""
    /**
     * Boolean selection state, false until set.
     */
    var isChoose=false
}
