/*
 * Serializable trio of identifier strings, each defaulting to empty rather than null.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class MapBean : Serializable {
    var mapTrid: String = ""
    var tid: String = ""
    var sid: String = ""
}
