/*
 * Turns timestamps into localized weekday labels and formatted date strings, and turns date
 * strings back into millisecond stamps. The weekday lookups pass through zeroFromHour(Long), which
 * widens 10-digit second stamps to milliseconds and moves a Calendar to local midnight;
 * DAY_OF_WEEK is then mapped to string resources through TextUtil.tvGetStr. The format helpers
 * wrap SimpleDateFormat, swallow every exception and return an empty string or "0" instead.
 * Nothing is stored between calls.
 */
package com.android.groupsharetrip.util

import android.content.Context

import com.android.groupsharetrip.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtil {

    /**
     * 时间戳 10位/13位 补齐
     *
     */
    private fun completeMilliseconds(time: Long): Long {
        val str = time.toString()
        // The choice rests on digit count alone. A 10-digit seconds value such as 1600000000
        // becomes 1600000000000, while 13-digit values and values of any other length pass through
        // unchanged.
        return (if (str.length == 10) time * 1000 else time)
    }

    /**
     * 从时间戳设置Calendar
     *
     * @param time
     * @return
     */
    private fun zeroFromHour(time: Long): Calendar {
        // Calendar.getInstance uses the device's default time zone, so the local day, and with it
        // the weekday, can differ from the UTC day for the same stamp.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = completeMilliseconds(time)
        zeroFromHour(calendar)
        return calendar
    }

    /**
     * 截取时间戳为当日的0时本地时间
     */
    private fun zeroFromHour(calendar: Calendar) {
        // The fields are set in place, so the Calendar passed in is modified.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    /**
     * 判断 时间戳当日是周几，周1 - 周日
     *
     */
    fun getWhatDay(time: Long, context: Context): String {
        val calendar = zeroFromHour(time)
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each value picks one string
        // resource; zeroing the time first does not change the weekday.
        val num = calendar[Calendar.DAY_OF_WEEK]
        var str = ""
        if (num === Calendar.SATURDAY) {
            str = TextUtil.tvGetStr(context, R.string.saturday)
        } else if (num === Calendar.SUNDAY) {
            str = TextUtil.tvGetStr(context, R.string.sunday)
        } else if (num === Calendar.MONDAY) {
            str = TextUtil.tvGetStr(context, R.string.monday)
        } else if (num === Calendar.TUESDAY) {
            str = TextUtil.tvGetStr(context, R.string.tuesday)
        } else if (num === Calendar.WEDNESDAY) {
            str = TextUtil.tvGetStr(context, R.string.wednesday)
        } else if (num === Calendar.THURSDAY) {
            str = TextUtil.tvGetStr(context, R.string.thursday)
        } else if (num === Calendar.FRIDAY) {
            str = TextUtil.tvGetStr(context, R.string.friday)
        }
        return str
    }

    /**
     * 判断 时间戳当日是周几，周六 - 周五
     *
     */
    fun getWhatDayB(time: Long, context: Context): String {
        val calendar = zeroFromHour(time)
        // Same mapping as getWhatDay, except that each day resolves the _b variant of its string
        // resource.
        val num = calendar[Calendar.DAY_OF_WEEK]
        var str = ""
        if (num === Calendar.SATURDAY) {
            str = TextUtil.tvGetStr(context, R.string.saturday_b)
        } else if (num === Calendar.SUNDAY) {
            str = TextUtil.tvGetStr(context, R.string.sunday_b)
        } else if (num === Calendar.MONDAY) {
            str = TextUtil.tvGetStr(context, R.string.monday_b)
        } else if (num === Calendar.TUESDAY) {
            str = TextUtil.tvGetStr(context, R.string.tuesday_b)
        } else if (num === Calendar.WEDNESDAY) {
            str = TextUtil.tvGetStr(context, R.string.wednesday_b)
        } else if (num === Calendar.THURSDAY) {
            str = TextUtil.tvGetStr(context, R.string.thursday_b)
        } else if (num === Calendar.FRIDAY) {
            str = TextUtil.tvGetStr(context, R.string.friday_b)
        }
        return str
    }

    /**
     * 获取系统时间戳 毫秒级
     */
    fun getSystemStamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 毫秒级时间戳转 对应的日期
     *
     * @param time 时间戳
     * @param sdfReg 日期时间字符串格式 yyyy-MM-dd HH:mm:ss
     *
     * @return 返回时间戳 对应的日期（年月日、时分秒），失败返回空串
     */
    fun stampFormatToDate(time: String?, sdfReg: String?): String {
        var strTime = ""
        try {
            // time is read as milliseconds as it is and is not widened from seconds. A null or
            // non-numeric time, or a null or invalid pattern, throws into the empty catch, and the
            // method returns an empty string.
            val sdf = SimpleDateFormat(sdfReg)
            val timeStamp = time!!.toLong()
            val date = Date(timeStamp)
            strTime = sdf.format(date)
        } catch (ex: Exception) {
        }
        return strTime
    }

    /**
     * 日期字符串转 时间戳
     *  yyyy-MM-dd HH:mm:ss -> xxxx毫秒级，失败返回 "0"
     */
    fun dateStrToStamp(dateStr: String?, sdfReg: String?): String {
        var str = "0"
        try {
            // The string is parsed in the default time zone, and the result is the epoch
            // milliseconds written as a decimal string; a parse failure or a null argument leaves
            // str at "0".
            val tm = SimpleDateFormat(sdfReg).parse(dateStr)
            str = java.lang.String.valueOf(tm.time)
        } catch (ex: Exception) {
        }
        return str
    }
}
