/*
 * Serializable record of an added partner; fields default to zero or empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class AddPartnerResultBean :Serializable{
    var id:Int = 0
    var idNumber:String = ""
    var name:String = ""
    var enterpriseId:String = ""
}
