/*
 * Serializable user profile whose fields are all non-null strings that start empty, so an unset
 * value reads as empty rather than null.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class UserDetailBean : Serializable {
    var account: String = ""
    var certificationStatus: String = ""
    var createBy: String = ""
    var createTime: String = ""
    var documentType: String = ""
    var gender: String = ""
    var id: String = ""
    var idNumber: String = ""
    var modifyTime: String = ""
    var phone: String = ""
    var status: String = ""
    var version: String = ""
    var userImg: String = ""
    var name: String = ""
}
