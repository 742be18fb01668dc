/*
 * Converts strings and image files to and from Base64 and URL-encoded form. Text is turned into
 * bytes as UTF-8.
 */
package com.android.groupsharetrip.util

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * Base64工具类
 */
object Base64Util {
    private val logTag: String = Base64Util::class.java.simpleName
    fun decodeToString(str: String): String?{
        try {
            val bytes = Base64.decode(
                str.toByteArray(Charset.forName("UTF-8")),
                Base64.DEFAULT
            )
            // The decoded bytes become text in the platform default charset. Any failure, such as
            // input that is not valid Base64, gives an empty string, not null.
            return String(bytes)
        } catch (e: Exception) {
            return ""
        }
    }

    fun urlDecode(str: String): String{
        return URLDecoder.decode(str, "UTF-8")
    }

    fun encodeToString(str: String):String {
        try {
            // Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a
            // newline.
            return Base64.encodeToString(
                str.toByteArray(Charset.forName("UTF-8")),
                Base64.DEFAULT
            )
        } catch (e: Exception) {
            return ""
        }

    }
    @Throws(UnsupportedEncodingException::class)
    fun urlEncode(str: String): String {
        // This uses form encoding, so a space becomes + rather than %20.
        return URLEncoder.encode(str, "UTF-8")
    }

    /**
     * 通过路径转换成Base64字符串
     * @param path String
     * @return String?
     */
    fun imageToBase64(path: String): String? {
        var data: ByteArray?
        var result: String? = null
        try {
            val inputStream: InputStream = FileInputStream(File(path))
            inputStream.use {
                // The file is read in a single call sized by available(). On an IOException the
                // error is logged and null is returned, and use closes the stream either way.
                val size = inputStream.available() //获取输入流字节大小
                data = ByteArray(size)
                inputStream.read(data)
                result = Base64.encodeToString(data, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            ELog.logeException(e,logTag)
        }
        return result
    }
}
