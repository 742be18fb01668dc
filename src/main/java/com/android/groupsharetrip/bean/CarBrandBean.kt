/*
 * Serializable car brand entry; id, parent, name, code and description default empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class CarBrandBean:Serializable {
    var id=""
    var parent=""
    var name = ""
    var code = ""
    var description=""
}
