/*
 * Generic envelope for HTTP results. Success is judged only by code equal to the string "200",
 * never by the success field.
 */
package com.android.groupsharetrip.network

import java.io.Serializable

/**
 * Http请求结果
 */
class BaseResponse<T : Any?> : Serializable {
    var code = ""
    var data: T? = null
    var success = ""
    var msg = ""

    /**
     * 请求是否成功
     */
    fun isSuccess(): Boolean {
        // Exact string match, so any other code, including "200" with surrounding spaces, counts
        // as failure.
        return code == "200"
    }

    /**
     * The same check read as a property.
     */
    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()

    override fun toString(): String {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ",success='" + success + '\'' +
                ", data=" + data +
                '}'
    }

}
