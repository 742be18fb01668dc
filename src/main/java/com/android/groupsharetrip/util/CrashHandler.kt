/*
 * Process-wide uncaught-exception handler, kept as a lazy singleton, that logs the crash and then
 * forwards it to the handler that was installed before it.
 */
package com.android.groupsharetrip.util

/**
 * 未捕获异常处理：记录日志后交给系统默认的处理器
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        // 再次init时不能把自己当作默认处理器，否则异常时无限递归
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current === this) return
        defaultHandler = current
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // The stack trace is logged first; if no earlier handler existed, nothing more happens
        // after logging.
        ELog.e("CrashHandler", "thread " + thread.name + ": " + android.util.Log.getStackTraceString(throwable))
        defaultHandler?.uncaughtException(thread, throwable)
    }

    companion object {
        /**
         * Created on the first getInstance() call; every later call returns the same handler.
         */
        private val crashHandler: CrashHandler by lazy { CrashHandler() }

        fun getInstance(): CrashHandler = crashHandler
    }
}
