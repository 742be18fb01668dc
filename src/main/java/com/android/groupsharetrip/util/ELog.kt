/*
 * Routes app logging through Timber: setup plants the trees, and the i/d/v/w/e/wtf wrappers
 * forward each message, optionally with a one-shot tag. The exception helpers turn a stack trace
 * into text before logging it at error level. systemLoge bypasses Timber and writes straight to
 * the system log.
 */
package com.android.groupsharetrip.util

import android.util.Log
import com.blankj.utilcode.util.PathUtils
import java.io.PrintWriter
import java.io.StringWriter
import timber.log.Timber

object ELog {

    /**
     * Full printed stack trace of the exception, causes included, as one string.
     */
    fun getExceptionStr(exception: Exception): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw, true)
        exception.printStackTrace(pw)
        val error = sw.toString()
        sw.close()

        return error
    }

    fun logeException(exception: Exception, tag: String): String {
        val error = getExceptionStr(exception)
        // Logged through Timber, so it reaches only the trees planted by setup.
        e(tag, error)
        return error
    }

    fun setup(enableFileLogger: Boolean) {
        // Without enableFileLogger neither the debug tree nor the file tree is planted, so only
        // CrashlyticsTree receives messages.
        if (enableFileLogger) {
            val logPath = PathUtils.getInternalAppFilesPath()
            Timber.plant(Timber.DebugTree(), FileTree().name("logger.txt").storeAt(logPath))
        }
        Timber.plant(CrashlyticsTree())
    }

    fun i(msg: String) = Timber.i(msg)
    fun d(msg: String) = Timber.d(msg)
    fun v(msg: String) = Timber.v(msg)
    fun wtf(msg: String) = Timber.wtf(msg)

    /**
     * Timber.tag applies only to the next log call on the current thread.
     */
    fun d(tag: String, msg: String) = Timber.tag(tag).d(msg)
    fun w(msg: String) = Timber.w(msg)
    fun w(tag: String, msg: String) = Timber.tag(tag).w(msg)
    fun e(msg: String) = Timber.e(msg)
    fun e(tag: String, msg: String) = Timber.tag(tag).e(msg)
    fun i(tag: String, msg: String) = Timber.tag(tag).i(msg)
    fun v(tag: String, msg: String) = Timber.tag(tag).v(msg)
    fun wtf(tag: String, msg: String) = Timber.tag(tag).wtf(msg)

    // Long messages are written in chunks of 3072 characters
    fun systemLoge(tag: String, msg: String) {
        if (msg.length <= 3072) {
            Log.e(tag, msg)
        } else {
            var txt = msg
            // For example, a 7000-character message is written as 3072, 3072 and then 856
            // characters; a message of exactly 3072 goes out in a single call.
            while (txt.length > 3072) {
                val chunk = txt.substring(0, 3072)
                txt = txt.substring(chunk.length)
                Log.e(tag, chunk)
            }
            Log.e(tag, txt)
        }
    }

    class CrashlyticsTree : Timber.Tree() {
        public override fun isLoggable(tag: String?, priority: Int): Boolean {
            // 可以在這裡定義要記錄的日誌級別
            return priority >= Log.DEBUG
        }

        public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Messages are not forwarded anywhere
        }
    }

}
