/*
 * Serializable picture holder with an image URL and path, both defaulting empty.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class PictureBean : Serializable {
    var imgUrl: String = ""
    var imgPath: String = ""
}
