/*
 * Maps contract status strings to color resources and applies them as view backgrounds.
 */
package com.android.groupsharetrip.util

import android.view.View
import com.android.groupsharetrip.R

/**
 * 合同状态对应的颜色：待签署橙色，已签署绿色，签署失败红色，已终止和已失效灰色
 */
fun getContractStyleColor(status: String?): Int {
    // Returns a color resource id, not a color value; null and every unlisted status get the gray
    // color.
    return when (status) {
        "TO_BE_SIGNED" -> R.color.colorFF7900
        "SUCCESS" -> R.color.color0C8802
        "FAILURE" -> R.color.colorFF3333
        else -> R.color.color999999
    }
}

/**
 * 合同状态的标记点：背景为状态对应的颜色
 */
fun View.setBackResourceContractStyle(status: String?) {
    setBackgroundResource(getContractStyleColor(status))
}
