/*
 * Formats digit strings into groups of four, shows or hides views according to whether a value is
 * null, and turns SmartRefreshLayout's load-more on or off from page numbers. Both setLoadMore
 * entry points end in setEnableLoadMore, mostly through the private Boolean overload.
 */
package com.android.groupsharetrip.util

import android.view.View

import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.regex.Pattern

object ViewUtil {

    /**
     * 划分银行卡位数：去掉空格和分隔符后，每4位插入分隔符
     *     args----字符串
     *     split----分段的样式字符
     */
    @JvmStatic
    fun newBankcardFormat(
        args: String,
        split: String
    ): String {
        // Spaces and the separator are stripped first, and the digit count then decides the
        // grouping: 17+ digits give four groups of 4 plus the rest, 13-16 give three, 9-12 give
        // two and 5-8 give one. For example, "6222 0212 3456 7890 123" with "-" becomes
        // "6222-0212-3456-7890-123". Four or fewer digits, or any non-digit character, return the
        // stripped text unchanged.
        return args.replace(" ", "").replace(split, "").let {
            if (Pattern.matches("^\\d{17,}\$", it)) {
                Regex("(\\d{4})(\\d{4})(\\d{4})(\\d{4})(\\d*)").replace(
                    it,
                    "$1" + split + "$2" + split + "$3" + split + "$4" + split + "$5"
                )
            } else if (Pattern.matches("^\\d{13,}\$", it)) {
                Regex("(\\d{4})(\\d{4})(\\d{4})(\\d*)").replace(
                    it,
                    "$1" + split + "$2" + split + "$3" + split + "$4"
                )
            } else if (Pattern.matches("^\\d{9,}\$", it)) {
                Regex("(\\d{4})(\\d{4})(\\d*)").replace(
                    it,
                    "$1" + split + "$2" + split + "$3"
                )
            }else if (Pattern.matches("^\\d{5,}$", it)) {
                Regex("(\\d{4})(\\d*)").replace(it, "$1" + split + "$2")
            } else Regex("(\\d*)").replace(it, "$1")
        }
    }

    /**
     * Only null hides the view; any non-null value, including false, 0 or an empty string, shows
     * it.
     */
    fun setVisibility(view: View, b: Any?) {
        view.visibility = if (b == null) View.GONE else View.VISIBLE
    }

    fun setTwoVisibility(viewA: View, viewB: View, b: Any?) {
        setVisibility(viewA,b)
        setVisibility(viewB,b)
    }

    /**
     * 设置“上拉加载更多”的显示策略
     *
     */
    fun SmartRefreshLayout.setLoadMore(pageNum: Int, pages: String?) {
        // setEnableLoadMore gets pageNum < pages, e.g. page 2 of "5" passes true and page 5 of "5" passes false.
        // Null or non-numeric pages pass true.
        pages?.let {
            try {
                // Inside the extension, this call resolves to the private Boolean overload, not
                // back to the extension itself.
                setLoadMore(this, pageNum < it.toInt())
            } catch (e: Exception) {
                setEnableLoadMore(true)
            }
        } ?: setLoadMore(this, true)
    }

    /**
     * Renamed on the JVM because the extension above compiles to the same
     * setLoadMore(SmartRefreshLayout, int, String) signature.
     */
    @JvmName("setLoadMoreStatic")
    fun setLoadMore(refresh: SmartRefreshLayout, pageNum: Int, pages: String?) = refresh.setLoadMore(pageNum, pages)

    private fun setLoadMore(refresh: SmartRefreshLayout, b: Boolean) {
        refresh.setEnableLoadMore(b)
    }
}
