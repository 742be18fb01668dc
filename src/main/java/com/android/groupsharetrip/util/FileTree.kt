/*
 * Timber tree that appends each log call as one timestamped line to a file, followed by the stack
 * trace when there is a throwable. name and storeAt return the same instance, so they chain before
 * the tree is planted.
 */
package com.android.groupsharetrip.util

import android.util.Log
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 把日志逐行追加写入文件：FileTree().name(文件名).storeAt(目录)
 */
class FileTree : Timber.Tree() {

    private var fileName = "log.txt"
    private var dir = ""
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    fun name(fileName: String): FileTree {
        this.fileName = fileName
        return this
    }

    fun storeAt(dir: String): FileTree {
        this.dir = dir
        return this
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val level = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            else -> "A"
        }
        // The lock keeps lines from different threads whole and guards timeFormat, since
        // SimpleDateFormat must not be shared across threads unsynchronized.
        synchronized(this) {
            try {
                val file = File(dir, fileName)
                file.parentFile?.mkdirs()
                // The file is reopened in append mode for every line and closed by use, even when
                // writing fails.
                FileWriter(file, true).use {
                    it.write("${timeFormat.format(Date())} $level/${tag ?: ""}: $message\n")
                    t?.let { e -> it.write(Log.getStackTraceString(e) + "\n") }
                }
            } catch (e: Exception) {
                // Write failures go to logcat only and are not rethrown to the caller.
                Log.e("FileTree", e.toString())
            }
        }
    }
}
