/*
 * Ends the app process when a non-debug build is found to be marked debuggable, has a debugger
 * attached, or is being traced. checkDebuggableInNotDebugMode checks the manifest flag once, then
 * starts a polling subscription that re-checks the debugger connection and the kernel's tracer
 * field for this process. That subscription is stored in a shared container, and it keeps running
 * until clear() disposes it.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import android.os.Process
import com.android.groupsharetrip.BuildConfig
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.TimeUnit

object DebuggerFixer {
    /**
     * Holds each polling subscription started by checkDebuggableInNotDebugMode; clear() disposes
     * them and leaves the container usable for later adds.
     */
    private val disposables = CompositeDisposable()

    @JvmStatic
    fun clear() = disposables.clear()

    @JvmStatic
    fun checkDebuggableInNotDebugMode(context: Context) {
        // Runs once and only in non-debug builds. A debug build never reaches exitApp() from this
        // check.
        if (!BuildConfig.DEBUG && isDebuggable(context)) {
            AppUtils.exitApp()
        }

        // Re-check every 3 seconds for an attached debugger or tracer
        val observable = Observable
            .interval(0, 3, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe({
                // The first tick fires at once because the initial delay is zero; in a debug build
                // both conditions are false, so ticks do nothing.
                if (Debug.isDebuggerConnected() && !BuildConfig.DEBUG) {
                    AppUtils.exitApp()
                }
                if (isUnderTraced() && !BuildConfig.DEBUG) {
                    AppUtils.exitApp()
                }
            }, {
                // An exception thrown inside the tick handler ends the stream, so polling stops
                // and the error is only logged.
                LogUtils.e(it)
            })
        // Without this add, clear() could not stop the interval.
        disposables.add(observable)
    }

    @JvmStatic
    private fun isDebuggable(context: Context): Boolean {
        return try {
            // Tests the debuggable bit: the infix and binds tighter than !=, so any flags value
            // with that bit set yields true.
            context.applicationInfo.flags and
                    ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }

    private fun isUnderTraced(): Boolean {
        return try {
            val pid = Process.myPid()
            // The kernel status file for this process; its TracerPid line holds the process id of
            // any tracer, or 0 when there is none.
            val filename = String.format(Locale.US, "/proc/%d/status", pid)
            val file = File(filename)
            val reader = BufferedReader(
                InputStreamReader(file.inputStream(), Charsets.UTF_8)
            )

            // Each line containing TracerPid is split on the colon. For example,
            // "TracerPid:\t4321" gives "\t4321", which is trimmed to 4321 and mapped to true,
            // while "TracerPid:\t0" maps to false.
            val result = reader.useLines { lines ->
                lines
                    .filter { it.isNotEmpty() }
                    .filter { it.contains("TracerPid") }
                    .map { it.split(":") }
                    .filter { it.size > 1 }
                    .map { it[1].trim().toInt() != 0 }
                    .toList()
            }

            // Traced only when the TracerPid value is non-zero
            val isTraced = result.isNotEmpty() && result[0]

            reader.close()
            isTraced
        } catch (e: Exception) {
            // A missing file, a read failure or a value that is not an integer all count as not
            // traced.
            false
        }
    }
}
