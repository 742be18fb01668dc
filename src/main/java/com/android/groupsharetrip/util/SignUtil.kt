/*
 * Builds timestamp-based ids and MD5 hex digests. getDate formats the current time as
 * yyyyMMddHHmmss and caches it in time. getID appends a four-digit counter to that cached value,
 * so getDate should run first. Both hash functions return empty for empty input.
 */
package com.android.groupsharetrip.util

import android.text.TextUtils

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.io.UnsupportedEncodingException
import java.util.Locale

import kotlin.system.exitProcess

object SignUtil {
    private val mDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
    private val decimalFormat = DecimalFormat("0000")
    private var id = 1
    private var time: String? = null
    private var prepareId: String? = null
    fun getDate(): String? {
        time = mDateFormat.format(System.currentTimeMillis())
        return time
    }

    @Synchronized
    fun getID(): String? {
        // The counter starts at 1, so the first id ends in 0002. After 9999 it wraps to 1,
        // formatted as 0001.
        id = if (id == 9999) 1 else id + 1
        // The prefix is whatever getDate last cached, so several ids can share one timestamp.
        prepareId = time + decimalFormat.format(id)
        return prepareId
    }

    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        var md5 = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray defaults to UTF-8, so this hashes the same bytes as md5Salt.
            val bytes = digest.digest(string.toByteArray())
            for (b in bytes) {
                // Masking maps a signed byte to 0..255, so -1 becomes ff, and 10 becomes a, padded
                // to 0a.
                var temp = Integer.toHexString(b.toInt() and 0xFF)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                md5 += temp
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return md5
    }

    fun md5Salt(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        var md5: MessageDigest? = null
        try {
            md5 = MessageDigest.getInstance("MD5")
            md5.reset()
            md5.update(str.toByteArray(Charset.forName("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            // Ends the whole process when MD5 is unavailable, whereas md5 returns an empty string
            // in that case.
            exitProcess(-1)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val byteArray = md5!!.digest()
        val md5StrBuff = StringBuilder()
        for (i in byteArray.indices) {
            // Applies the same two-digit padding as md5, so the result is 32 hex characters.
            if (Integer.toHexString(0xFF and byteArray[i].toInt()).length == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF and byteArray[i].toInt()))
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF and byteArray[i].toInt()))
            }
        }
        return md5StrBuff.toString()
    }
}
