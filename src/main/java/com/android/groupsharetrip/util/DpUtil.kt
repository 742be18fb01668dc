/*
 * Converts dp to px using the system display density.
 */
package com.android.groupsharetrip.util

import android.content.res.Resources

/**
 * dp转px（四舍五入为整数像素）
 */
fun getDp(dp: Float): Int {
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
    return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

/**
 * dp转px，用于需要Float像素值的地方（如字体大小）
 */
@JvmName("getDpFloat")
fun Float.getDp(): Float {
    return this * Resources.getSystem().displayMetrics.density
}
