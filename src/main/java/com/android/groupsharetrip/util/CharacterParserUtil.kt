/*
 * Turns Chinese text into pinyin for sorting and grouping lists. getSelling and getFirstSpell pass
 * each basic CJK character to spell. spell uses the ICU Han-Latin transliterator on API 29 and
 * later, and otherwise falls back to a GB2312 area/position lookup that yields only an initial.
 * The section helpers map each list item's letter to a char code, or find an item by letter, for
 * an alphabet index bar.
 */
package com.android.groupsharetrip.util

import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import com.android.groupsharetrip.bean.ChoosePinYinDataBean
import java.nio.charset.Charset
import java.util.Locale

/**
 * 汉字转拼音、按首字母分组
 */
object CharacterParserUtil {

    // GB2312一级汉字按拼音排序，各首字母开始的区位码
    private val secPosValue = intArrayOf(
        1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
        3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    )
    /**
     * Holds 23 letters for 24 boundaries, with no i, u or v. Letter i covers codes from
     * secPosValue[i] up to, but not including, secPosValue[i + 1].
     */
    private val firstLetter = arrayOf(
        "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l",
        "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"
    )

    /**
     * Only the basic CJK block U+4E00–U+9FA5 counts; other characters pass through unchanged.
     */
    private fun isChinese(c: Char) = c in '\u4e00'..'\u9fa5'

    // 汉字转拉丁字母（API 29起系统自带）
    private val hanToLatin by lazy {
        // Built once on first use; it stays null below API 29, where spell never reads it.
        if (Build.VERSION.SDK_INT >= 29) android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII") else null
    }

    /**
     * 一个汉字的拼音（小写，不带声调）
     */
    private fun spell(c: Char): String {
        if (Build.VERSION.SDK_INT >= 29) {
            val latin = (hanToLatin?.transliterate(c.toString()) ?: "").trim().lowercase(Locale.getDefault())
            // If the transliteration is empty or does not start with a–z, the GB2312 lookup is
            // tried instead. Below API 29 only that lookup runs, so the result is a single
            // initial.
            if (latin.isNotEmpty() && latin[0] in 'a'..'z') return latin
        }
        return gb2312FirstLetter(c)
    }

    /**
     * 按GB2312区位码取一级汉字的首字母，取不到时返回空串
     */
    private fun gb2312FirstLetter(c: Char): String {
        val bytes = try {
            c.toString().toByteArray(Charset.forName("GB2312"))
        } catch (e: Exception) {
            return ""
        }
        if (bytes.size < 2) return ""
        // Example: bytes 0xB1 0xB1 give (177 − 160) × 100 + (177 − 160) = 1717, which lies in
        // [1637, 1833) and maps to "b". Codes below 1601 or from 5590 up give "".
        val code = ((bytes[0].toInt() and 0xff) - 160) * 100 + ((bytes[1].toInt() and 0xff) - 160)
        for (i in firstLetter.indices) {
            if (code >= secPosValue[i] && code < secPosValue[i + 1]) return firstLetter[i]
        }
        return ""
    }

    /**
     * 全拼：汉字转为拼音，其他字符不变
     */
    fun getSelling(chs: String?): String {
        val builder = StringBuilder()
        for (c in chs ?: "") {
            // Below API 29 this yields initials rather than full pinyin, and a character whose
            // spelling is "" is dropped from the result.
            builder.append(if (isChinese(c)) spell(c) else c.toString())
        }
        return builder.toString()
    }

    /**
     * 拼音首字母：每个汉字取拼音首字母，其他字符不变，如 “北京” -> “bj”
     */
    @JvmStatic
    fun getFirstSpell(chinese: String?): String {
        val builder = StringBuilder()
        for (c in chinese ?: "") {
            // take(1) of an empty spelling adds nothing, so that character disappears from the
            // initials.
            builder.append(if (isChinese(c)) spell(c).take(1) else c.toString())
        }
        return builder.toString()
    }

    /**
     * 大写字母原样返回，其他归为 “#”
     */
    fun getLetter(sortString: String): String {
        // The whole string must be one uppercase letter: "A" stays "A", while "a", "AB" and "" all
        // become "#".
        return if (sortString.matches(Regex("[A-Z]"))) sortString else "#"
    }

    /**
     * 第position项的分组（首字母的char值）
     */
    fun getSectionForPosition(list: List<ChoosePinYinDataBean<Any>>, position: Int): Int {
        val letter = list[position].letter
        // Example: letter "A" gives 65; an empty letter gives −1. An out-of-range position throws.
        return if (letter.isEmpty()) -1 else letter[0].code
    }

    /**
     * 分组（首字母的char值）第一次出现的位置，没有时返回 -1
     */
    fun getPositionForSection(list: List<ChoosePinYinDataBean<Any>>, section: Int): Int {
        for (i in list.indices) {
            val letter = list[i].letter
            // Compares only the first character's code, case-sensitively; the String overload
            // below matches the whole letter while ignoring case.
            if (letter.isNotEmpty() && letter[0].code == section) return i
        }
        return -1
    }

    /**
     * 首字母第一次出现的位置，没有时返回 -1
     */
    fun getPositionForSection(list: List<ChoosePinYinDataBean<Any>>, letter: String): Int {
        return list.indexOfFirst { it.letter.equals(letter, true) }
    }

    /**
     * 把选中的文件回传给网页（单个Uri的文件选择回调）
     */
    @Suppress("UNCHECKED_CAST")
    fun valueCallbackOnReceiveValue(valueCallback: ValueCallback<*>?, uri: Uri?) {
        (valueCallback as? ValueCallback<Uri?>)?.onReceiveValue(uri)
    }
}
