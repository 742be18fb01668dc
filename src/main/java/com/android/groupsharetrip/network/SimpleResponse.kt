/*
 * Holds only code and msg, defaulting to "0" and "", and copies them into a BaseResponse<Void> for
 * JsonCallback.
 */
package com.android.groupsharetrip.network

import java.io.Serializable

class SimpleResponse : Serializable {

    var code = "0"
    var msg = ""

    fun toBaseResponse(): BaseResponse<*>{
        val baseResponse = BaseResponse<Void>()
        baseResponse.code = code
        baseResponse.msg = msg
        return  baseResponse
    }

    companion object {
        private const val serialVersionUID = -1477609349345966116L
    }
}
