/*
 * Pins CalculateUtil's formatting and arithmetic on strings, including rounding, sign, null and
 * non-numeric input.
 */
package com.android.groupsharetrip.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalculateUtilTest {
    @Test
    fun pricesShowTwoDecimalsWithLeadingZeroAndSign() {
        assertEquals("0.50", CalculateUtil.priceToString2("0.5"))
        assertEquals("-0.50", CalculateUtil.priceToString2("-0.5"))
        // 12.345 rounds half up to 12.35.
        assertEquals("12.35", CalculateUtil.priceToString2("12.345"))
        // Null formats as zero.
        assertEquals("0.00", CalculateUtil.priceToString2(null))
    }

    @Test
    fun divisionRoundsHalfUpAndMultiplicationTreatsBlankAsOne() {
        // 10 / 3 at scale 2 gives 3.33.
        assertEquals("3.33", CalculateUtil.div("10", "3", 2))
        // A null factor counts as 1, so the product is 2.5.
        assertEquals("2.5", CalculateUtil.mul(null, "2.5"))
        // A non-numeric factor gives "0".
        assertEquals("0", CalculateUtil.mul("x", "2"))
    }
}
