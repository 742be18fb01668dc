/*
 * Resolves a color resource ID to a color value through ContextCompat and applies it to a
 * TextView. The color parameter is a resource ID, not an ARGB value.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

object ColorUtil {
    /**
     * 颜色
     */
    fun getContextColor(
        context: Context,
        color: Int
    ): Int {
        return ContextCompat.getColor(context, color)
    }

    fun setTextColor(
        context: Context,
        tv: TextView,
        color: Int
    ) {
        tv.setTextColor(getContextColor(context, color))
    }
}
