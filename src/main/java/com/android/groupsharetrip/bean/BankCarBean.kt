/*
 * Serializable bank account record for a member; every field, including defaultFlag and version,
 * is a string defaulting to empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class BankCarBean:Serializable {
    var id = ""
    var createBy = ""
    var createTime = ""
    var modifyTime = ""
    var version = ""
    var bankType = ""
    var bankAccount = ""
    var bankName = ""
    var name = ""
    var defaultFlag = ""
    var account = ""
    var memberId = ""
}
