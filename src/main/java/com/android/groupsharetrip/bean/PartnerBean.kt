/*
 * Serializable contact entry that ties a person to enterprise, member and staff ids, each
 * defaulting to zero.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 常用联系人
 */
class PartnerBean : Serializable {
    var id = 0
    var createBy = 0
    var createTime: String = ""
    var idNumber: String = ""
    var name: String = ""
    var username: String = ""
    var enterpriseId = 0 // 企业id
    var memberId = 0//成员id
    var staffId = 0 // 员工id
}
