/*
 * Serializable reason entry; all strings default to empty and isChoose starts false.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class TransportReasonBean : Serializable {
    var id: String = ""
    var code: String = ""
    var name: String = ""
    var parent: String = ""
    var orderNo: String = ""
    var isChoose = false
}
