/*
 * Does decimal arithmetic on numeric strings with BigDecimal and formats prices. Null operands are
 * replaced by defaults before calculating.
 */
package com.android.groupsharetrip.util

import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.math.abs

object CalculateUtil {
    /**
     * double 加法操作
     *
     * @param v1 加数1
     * @param v2 加数2
     * @return 加法结果，由于底层使用BigDecimal，所以不会有算术异常
     */
    fun add(v1: String?, v2: String?): String {
        var v1 = v1
        var v2 = v2
        if (v1 == null) v1 = "0"
        if (v2 == null) v2 = "0"
        // A non-numeric string makes the BigDecimal constructor throw NumberFormatException. For
        // example, add(null, "2.5") returns "2.5".
        var result = BigDecimal(v1).add(BigDecimal(v2))
        return result.toString()
    }

    /**
     * double 除法操作
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     * @throws RuntimeException 发生除0异常
     */
    fun div(v1: String?, v2: String?, scale: Int?): String {
        var v1 = v1
        var v2 = v2
        var scale = scale
        if (v1 == null) v1 = "0"
        if (v2 == null) v2 = "0"
        if (scale == null) scale = 0
        if (scale < 0) {
            scale = 0
        }
        // A null divisor becomes 0, so the division then throws ArithmeticException. With half-up
        // rounding, div("2", "3", 0) gives "1" and div("10", "3", 2) gives "3.33".
        return BigDecimal(v1).divide(BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).toString()
    }

    fun mul(v1: String?, v2: String?): String? {
        return try {
            var v1 = v1
            var v2 = v2
            if (v1 == null || v1.trim() == "" || v1.trim() == "null") {
                v1 = "1"
            }
            if (v2 == null || v2.trim() == "" || v2.trim() == "null") {
                v2 = "1"
            }
            // Missing, blank or "null" operands default to 1 here, so mul(null, "5") returns "5".
            // Any exception gives "0".
            BigDecimal(v1).multiply(BigDecimal(v2)).toString()
        } catch (e: Exception) {
            "0"
        }
    }

    fun priceToString2(price: String?): String {
        val priceConfirm = price?:"0"
        val myPrice = priceConfirm.toDouble()
        val df = DecimalFormat("#.00")
        var priceNew = df.format(abs(myPrice))
        // The #.00 pattern drops the leading zero below 1, so 0.5 formats as .50 and is then
        // prefixed to 0.50. The sign is added back afterwards, so -0.5 gives -0.50.
        if ("" != priceNew) {
            if (priceNew!!.toFloat() < 1) {
                priceNew = "0$priceNew"
            }
        }
        return if (myPrice < 0) {
            "-$priceNew"
        } else priceNew
    }

    /**
     * double 减法操作
     *
     * @param v1 减数1
     * @param v2 减数2
     * @return 减法算术结果
     */
    fun sub(v1: String?, v2: String?): String? {
        var v1 = v1
        var v2 = v2
        if (v1 == null) v1 = "0"
        if (v2 == null) v2 = "0"
        return BigDecimal(v1).subtract(BigDecimal(v2)).toString()
    }
}
