/*
 * Serializable key/value pair of strings, both defaulting to empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class BodyBean : Serializable {
    var key = ""
    var value = ""
}
