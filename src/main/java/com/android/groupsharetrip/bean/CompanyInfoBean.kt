/*
 * Serializable company record; toString returns only the name, so list displays show it.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class CompanyInfoBean : Serializable {
    var id: String? = null
    var name: String = ""
    var deleted: Boolean = false
    override fun toString(): String {
        return name
    }
}
