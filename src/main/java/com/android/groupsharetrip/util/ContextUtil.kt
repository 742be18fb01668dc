/*
 * Finds the BaseActivity behind a possibly wrapped context and runs a block on it.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.content.ContextWrapper
import com.android.groupsharetrip.base.BaseActivity

/**
 * 这个context（或它包装的context）是BaseActivity时，以它为接收者执行block；否则什么也不做
 */
fun Context.isBaseContextTo(block: BaseActivity.() -> Unit) {
    var context: Context? = this
    // Unwraps through baseContext, for example a theme wrapper around the activity, and stops at
    // the first context that is not a ContextWrapper, or at null.
    while (context is ContextWrapper) {
        if (context is BaseActivity) {
            context.block()
            return
        }
        context = context.baseContext
    }
}
