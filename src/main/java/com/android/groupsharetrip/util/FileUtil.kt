/*
 * Gives the path of the external cache directory for pictures, or an empty string when none is
 * available.
 */
package com.android.groupsharetrip.util

import android.content.Context

object FileUtil {

    private fun getCacheDir(context: Context): String {
        return context.externalCacheDir?.path ?: ""
    }
    /**
     * 获取图片路径
     */
    fun getPicturePath(context: Context): String {
        return getCacheDir(context)
    }

}
