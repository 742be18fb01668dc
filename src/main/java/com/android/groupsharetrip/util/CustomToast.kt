/*
 * App-wide toast helper. init stores the application context, and each showToast or showLongToast
 * variant ends in show. show displays the toast directly on the main thread, or posts it to a
 * main-looper Handler from any other thread.
 */
package com.android.groupsharetrip.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * 全局toast，可在任意线程调用（在主线程显示）
 */
@SuppressLint("StaticFieldLeak")
object CustomToast {

    /**
     * Must be set by init before the overloads without a Context are used; otherwise lateinit
     * throws.
     */
    private lateinit var context: Context
    private val handler = Handler(Looper.getMainLooper())

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun showToast(msg: String) = showToast(context, msg)

    fun showToast(@StringRes resId: Int) = showToast(context, resId)

    fun showToast(context: Context, msg: String) = show(context, msg, Toast.LENGTH_SHORT)

    fun showToast(context: Context, @StringRes resId: Int) = show(context, context.getString(resId), Toast.LENGTH_SHORT)

    fun showLongToast(msg: String) = show(context, msg, Toast.LENGTH_LONG)

    fun showLongToast(@StringRes resId: Int) = show(context, context.getString(resId), Toast.LENGTH_LONG)

    private fun show(context: Context, msg: String, duration: Int) {
        // The application context is used even when an activity is passed, so the toast holds no
        // reference to that activity.
        val appContext = context.applicationContext
        // On the main thread the toast is shown at once; elsewhere it is posted, so it appears
        // after the current main-thread work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show()
        } else {
            handler.post { Toast.makeText(appContext, msg, duration).show() }
        }
    }
}
