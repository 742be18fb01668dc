/*
 * Serializable company record with id, name and a custom flag.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class CompanyBean : Serializable {
    var id: String = ""
    var name: String = ""
    var isCustom: Boolean = false
}
