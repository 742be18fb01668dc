/*
 * Sets an electronic-contract button's label and visibility from a contract status and a signing
 * flag.
 */
package com.android.groupsharetrip.util

import android.view.View
import android.widget.Button

object ButtonUtil {
    /**
     *设置电子合同Button的文字和显示状态
     */
    fun Button.btnSetContractStyleName(status: String?, sign: String?){
        var btnTitle = ""
        when (status) {
            "TO_BE_SIGNED" -> btnTitle = "发起电签"
            "SUCCESS", "TERMINATION" -> if ("true" == sign) {
                btnTitle = "查看合同"
            }
        }
        text = btnTitle
        if (btnTitle == "") {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE //View.INVISIBLE  占有位置
        }
    }
}
