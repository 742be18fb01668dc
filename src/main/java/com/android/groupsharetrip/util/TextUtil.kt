/*
 * Turns raw backend values (status codes, address parts, account and card numbers, billing-rule
 * JSON, date strings) into display text. It writes that text onto Android TextViews and Views,
 * together with a matching colour, background or visibility. Most members are TextView extensions
 * built on a small base: tvGetStr resolves string resources through the view's own context, and
 * tvSetText and tvSetColor apply text and colour. The prefix and suffix helpers all funnel into
 * tvSetTextBefore, tvSetTextAfter and tvSetTextBeforeAndAfter. The object keeps no mutable state,
 * so its methods need no call order. The @JvmName block at the end re-exposes many of the
 * extensions as functions that take the view as their first argument.
 */
package com.android.groupsharetrip.util

import android.content.Context
import android.graphics.Typeface
import android.net.UrlQuerySanitizer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.bean.WalletDetailBean
import com.android.groupsharetrip.constant.enumconfig.TripAuditStatus
import com.android.groupsharetrip.constant.enumconfig.TripStatus
import com.google.gson.Gson

import com.blankj.utilcode.util.ColorUtils

object TextUtil {
    private val TAG = TextUtil::class.java.simpleName

    /**
     * Normalises one address part: null, an empty or blank string, or the literal text "null"
     * (checked after trimming) becomes "", and any other value is returned untrimmed. For example
     * "  null " gives "" while " No. 5" keeps its leading space. Both address builders below rely
     * on this so that a missing part adds nothing to the joined text.
     */
    private fun checkAddressIsNull(s1: String?): String {
        var s1 = s1
        s1 = if (s1 != null) {
            if (s1.trim() == "" || s1.trim() == "null") {
                ""
            } else {
                s1
            }
        } else {
            ""
        }
        return s1
    }

    /**
     * Joins district and street address with no separator, each passed through checkAddressIsNull;
     * a null district with address "X" gives just "X".
     */
    fun getDetailedAddressB(addressBean: AddressBean.SearchAddressListBean): String {
        return checkAddressIsNull(addressBean.district) + checkAddressIsNull(addressBean.address)
    }

    fun getDetailedAddress(addressBean: AddressBean.SearchAddressListBean): String {
        // When province and city are equal the name is added once so it is not doubled: province
        // "P", city "P", district "D", address "A" gives "PDA", while city "C" gives "PCDA". Two
        // nulls also count as equal and add "".
        val addressA: String = if (addressBean.province == addressBean.city) {
            checkAddressIsNull(addressBean.province)
        } else {
            checkAddressIsNull(addressBean.province) + checkAddressIsNull(addressBean.city)
        }
        return addressA + checkAddressIsNull(addressBean.district) + checkAddressIsNull(addressBean.address)
    }

    /**
     * Counts the characters that isChinese accepts. The loop works on UTF-16 chars, so a character
     * outside the Basic Multilingual Plane is seen as two surrogate halves whose block is a
     * surrogate block, and it is not counted.
     */
    fun getChineseCount(str: String): Int {
        val chs = str.toCharArray()
        val length = chs.size
        var count = 0
        for (i in 0 until length) {
            val ch = chs[i]
            if (isChinese(ch)) {
                count++
            }
        }
        return count

    }

    /**
     * The test is by Unicode block, and the accepted blocks include general punctuation and the
     * half-width/full-width forms, so a full-width Latin letter or an ellipsis counts as well as
     * CJK ideographs.
     */
    private fun isChinese(c: Char): Boolean {
        val ub = Character.UnicodeBlock.of(c)
        return ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
    }

    /**
     * Re-formats the value through Double, so the result is Double.toString of the parsed number:
     * "116.40" becomes "116.4" and "30" becomes "30.0". A null input makes the !! throw, which the
     * catch below turns into the same null result as unparsable text.
     */
    fun checkLatitudeAndLongitudeIsNull(latLng: String?): String? {
        var latLngStr: String? = null
        try {
            latLngStr = latLng!!.toDouble().toString()
        } catch (e: Exception) {
            // 为空或无法解析时返回 null
        }
        return latLngStr
    }

    /**
     * 密码不同时包含字母和数字，或去除首尾空白后少于 6 位时返回 true。
     */
    fun checkPwd(pwdStr: String): Boolean {
        // matches() must cover the whole string, so each branch ends in ".*": the pattern holds when
        // the string has a letter and a digit anywhere. "ab12", "12ab" and "ab12!" pass it. The
        // length check uses the trimmed string while the pattern sees the raw one.
        return !Regex(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*").matches(pwdStr) || pwdStr.trim().length < 6
    }

    /**
     * Collapses the status into 0 (not certified, including null and unknown codes), 1 ("SUCCESS")
     * or 2 ("CERTING" or "SUCCESS_PART"), then picks text and colour from that code. Text is set
     * first, then colour through tvSetColor.
     */
    fun TextView.tvSetTextCertificationStatus(certificationStatus: String?) {
        val status: Int
        status = when (certificationStatus) {
            "CERTING", "SUCCESS_PART" -> 2
            "SUCCESS" -> 1
            else -> 0
        }
        val textResA: Int = when (status) {
            0 -> R.string.un_certification
            1 -> R.string.certification
            2 -> R.string.certificationIngB
            else -> R.string.un_certification
        }
        val colorRes: Int = when (status) {
            0 -> R.color.colorFE4F6D
            1 -> R.color.color333333
            2 -> R.color.color333333
            else -> R.color.colorFE4F6D
        }
        tvSetText(textResA)
        tvSetColor(colorRes)
    }

    /**
     * Same three-way mapping as tvSetTextCertificationStatus but with other strings and colours;
     * here the in-progress state shares the colour of the not-certified state and only "SUCCESS"
     * gets its own colour.
     */
    fun TextView.tvSetTextCertificationStatusB(certificationStatus: String?) {
        val status: Int
        status = when (certificationStatus) {
            "CERTING","SUCCESS_PART" -> 2
            "SUCCESS" -> 1
            else -> 0
        }
        val textResA: Int = when (status) {
            0 -> R.string.go_to_certification
            1 -> R.string.certification_success
            2 -> R.string.certificationIng
            else -> R.string.go_to_certification
        }
        val colorRes: Int = when (status) {
            0 -> R.color.colorFE0000
            1 -> R.color.color0C8802
            2 -> R.color.colorFE0000
            else -> R.color.colorFE0000
        }
        tvSetText(textResA)
        tvSetColor(colorRes)
    }

    /**
     * Only the exact, case-sensitive value "ID_CARD" gets the ID card label; null and every other
     * type show the unknown-card text.
     */
    fun TextView.tvSetTextCertificateType(certificationType: String?) {
        val textRes: Int
        textRes = if ("ID_CARD" == certificationType) {
            R.string.id_card
        } else {
            R.string.unKnow_card
        }
        tvSetText(textRes)
    }

    /**
     * Falls back to the no_data string only for null or exactly ""; a whitespace-only string is
     * shown as it is, unlike tvSetText2 and tvSetTextV, which trim before testing.
     */
    fun TextView.tvSetTextNullIsZw(string: String?) {
        text = if (string == null || string == "") {
            tvGetStr(context, R.string.no_data)
        } else {
            string
        }
    }

    /**
     * Masks an account number for display, and the name decides the style. For the two wallet
     * names below, accounts of up to 6 characters are shown whole; longer ones keep their first 3
     * characters, then "****", then either "@" and the domain or the last 3 characters. Any other
     * name uses the card style "**** **** **** " plus the last 4 characters. An empty account
     * gives "**** **** ****" whatever the name.
     */
    fun tvAccountMask(name: String, account: String): String {
        val masked = StringBuilder()
        if (account.isNotEmpty()) {
            if (name == "微信支付" || name == "支付宝") {
                if (account.length > 6) {
                    if (account.contains("@")) {
                        // split returns every piece, but only the first two are used, so
                        // "abcdefg@b@c" becomes "abc****@b".
                        val split = account.split("@")
                        if (split[0].length > 3) {
                            masked.append(account.substring(0, 3))
                        } else {
                            masked.append(split[0])
                        }
                        masked.append("****")
                        masked.append("@" + split[1])
                    } else {
                        // Accounts without "@", such as "13812345678", become "138****678".
                        masked.append(account.substring(0, 3))
                        masked.append("****")
                        masked.append(account.substring(account.length - 3, account.length))
                    }
                } else {
                    masked.append(account)
                }

            } else {
                // The trailing space separates the mask from the last four characters, so
                // "6222021234567890" shows "**** **** **** 7890".
                masked.append("**** **** **** ")
                masked.append(account.substring(account.length - 4, account.length))
            }
        } else {
            masked.append("**** **** ****")
        }
        return masked.toString()
    }

    /**
     * Strings of 18 or more characters keep their first and last character, with length-2
     * asterisks between them, so the shown text is as long as the input. An 18-character value
     * shows 1 char, 16 asterisks, 1 char. Shorter strings are shown unchanged.
     */
    fun TextView.tvIdCardMask(idCard: String) {
        var maskedIdCard: String
        if (idCard.length >= 18) {
            val masked = StringBuilder()
            masked.append(idCard.substring(0, 1))
            for (i in 0 until idCard.length - 2) {
                masked.append('*')
            }
            masked.append(idCard.substring(idCard.length - 1, idCard.length))
            maskedIdCard = masked.toString()
        } else {
            maskedIdCard = idCard
        }
        tvSetText(maskedIdCard)
    }

    /**
     * Null, empty or blank shows the "保密" placeholder; other values are shown untrimmed.
     */
    fun TextView.tvSetTextNational(national: String?) {
        val nationalA: String
        nationalA = if (national != null) {
            if (national.trim() == "") {
                "保密"
            } else {
                national
            }
        } else {
            "保密"
        }
        tvSetText(nationalA)
    }

    /**
     * Only the codes "0" and "1" map to a sex; null and every other value show the "保密"
     * placeholder.
     */
    fun TextView.tvSetTextSex(sex: String?) {
        val sexA: String
        sexA = when (sex) {
            "0" -> "女"
            "1" -> "男"
            else -> "保密"
        }
        tvSetText(sexA)
    }

    /**
     * The id is resolved through tvGetStr with the view's context, so it must name a string
     * resource or getString throws.
     */
    fun TextView.tvSetText(textRes: Int) {
        text = tvGetStr(context, textRes)
    }

    /**
     * Null is turned into "" so the view is cleared instead of showing the text "null".
     */
    fun TextView.tvSetText(textStr: String?) {
        text = textStr ?: ""
    }

    /**
     * The fallback is used when string is null or blank, and a null fallback clears the view
     * through tvSetText(String?). A non-blank string is shown without trimming.
     */
    fun TextView.tvSetText2(string: String?, defaultStr: String?) {
        if (string == null || string.trim() == "") {
            tvSetText(defaultStr)
        } else {
            text = string
        }
    }

    /**
     * 设置文字，去除首尾空白后为空时隐藏。
     */
    fun TextView.tvSetTextV(string: String?) {
        // The text is stored even when the view is then hidden. VISIBLE is set explicitly, so a
        // view hidden by an earlier blank value reappears once it gets non-blank text.
        text = string ?: ""
        visibility = if (text.toString().trim() == "") View.GONE else View.VISIBLE
    }

    /**
     * 设置首行缩进的文字。
     */
    fun TextView.tvSetRetractText(string: String?, margin: Int) {
        // Null clears the view. Otherwise LeadingMarginSpan.Standard(margin, 0) indents only the
        // first line of the paragraph by margin pixels and leaves later lines at 0. The span
        // covers the whole string and is inclusive at both ends, so text inserted at either end of
        // an editable copy would also take the indent.
        if (string == null) {
            text = ""
        } else {
            val spannable = SpannableString(string)
            spannable.setSpan(LeadingMarginSpan.Standard(margin, 0), 0, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            text = spannable
        }
    }

    /**
     * Three cases are decided the same way for text and background: admin-created with
     * createDataStyle 1, admin-created with any other style, and not admin-created, which covers
     * null and any value other than exactly "true". The two conditions are written twice and must
     * stay in step.
     */
    fun TextView.tvSetTextTripCardSource(isAdminCreate: String?, createDataStyle: Int) {
        val textRes: Int = if ("true" == isAdminCreate) {
            if (createDataStyle == 1) {
                R.string.rent_b
            } else {
                R.string.rent
            }
        } else {
            R.string.only_oneself_user
        }
        tvSetText(textRes)
        setBackgroundResource(
            if ("true" == isAdminCreate) {
                if (createDataStyle == 1) {
                    R.drawable.shape_49a6fd_r8_righttop_leftbottom
                } else {
                    R.drawable.shape_ff7900_r8_righttop_leftbottom
                }
            } else {
                R.drawable.shape_00b873_r8_righttop_leftbottom
            }
        )
    }

    /**
     * Only the exact value "Punch" selects the punch mode; null and other values show the
     * starting-point mode.
     */
    fun TextView.tvSetTextWayClockIn(wayClockIn: String?) {
        val textRes = if ("Punch" == wayClockIn) {
            R.string.the_way_to_punch
        } else {
            R.string.starting_point_mode
        }
        tvSetText(textRes)
    }

    /**
     * Only the exact string "true" reads as yes; "True", null and anything else show no.
     */
    fun TextView.tvSetTextTripIsBackTracking(isBackTracking: String?) {
        val textRes = if ("true" == isBackTracking) {
            R.string.yes
        } else {
            R.string.no
        }
        tvSetText(textRes)
    }

    /**
     * Same fallback rule as tvSetTextNullIsZw: only null or "" is replaced by no_data.
     */
    fun TextView.tvSetTextTripAddress(address: String?) {
        var address = address
        address = if (address == null || "" == address) {
            tvGetStr(context, R.string.no_data)
        } else {
            address
        }
        tvSetText(address)
    }

    /**
     * Decides in two levels. The audit status is compared with the enum constant names, so the
     * strings must match them exactly, case included. Only when it equals pass does the trip
     * status choose among the journey stages. reject and withdraw share one not-passed label, and
     * any unmatched value, null included, shows the unknown-state text. Each branch's colour
     * matches setBgTripOrderState, so a change to one belongs in the other.
     */
    fun TextView.tvSetTextTripOrderState(auditStatus: String?, tripStatus: String?) {
        if (auditStatus == TripAuditStatus.to_audit.name) {
            tvSetText(R.string.before_audit)
            tvSetColor(R.color.colorFF7623)
        } else if (auditStatus == TripAuditStatus.pass.name) {
            if (tripStatus == TripStatus.to_start.name) {
                tvSetText(R.string.before_start)
                tvSetColor(R.color.colorFA6565)
            } else if (tripStatus == TripStatus.start.name) {
                tvSetText(R.string.in_journey)
                tvSetColor(R.color.color84C64C)
            } else if (tripStatus == TripStatus.finish.name) {
                tvSetText(R.string.before_pay)
                tvSetColor(R.color.colorFFBE53)
            } else if (tripStatus == TripStatus.settlement_be_approved.name) {
                tvSetText(R.string.audit_pay)
                tvSetColor(R.color.color6C56F9)
            } else if (tripStatus == TripStatus.settlement_be_reject.name) {
                tvSetText(R.string.rejection_pay)
                tvSetColor(R.color.colorFF0000)
            } else if (tripStatus == TripStatus.settlement.name) {
                tvSetText(R.string.after_pay)
                tvSetColor(R.color.color5CA0EC)
            } else if (tripStatus == TripStatus.cancel.name) {
                tvSetText(R.string.after_cancel)
                tvSetColor(R.color.colorCCCCCC)
            } else {
                tvSetText(R.string.un_know_state)
                tvSetColor(R.color.color333333)
            }
        } else if (auditStatus == TripAuditStatus.reject.name || auditStatus == TripAuditStatus.withdraw.name) {
            tvSetText(R.string.un_pass)
            tvSetColor(R.color.colorFF3333)
        } else {
            tvSetText(R.string.un_know_state)
            tvSetColor(R.color.color333333)
        }
    }

    /**
     * Same decision tree as tvSetTextTripOrderState, with the same colour in each branch, applied
     * as the background. The colour is resolved with ColorUtils.getColor, not through the view's
     * context.
     */
    fun View.setBgTripOrderState(auditStatus: String?, tripStatus: String?) {
        val colorRes: Int
        colorRes = if (auditStatus == TripAuditStatus.to_audit.name) {
            R.color.colorFF7623
        } else if (auditStatus == TripAuditStatus.pass.name) {
            if (tripStatus == TripStatus.to_start.name) {
                R.color.colorFA6565
            } else if (tripStatus == TripStatus.start.name) {
                R.color.color84C64C
            } else if (tripStatus == TripStatus.finish.name) {
                R.color.colorFFBE53
            } else if (tripStatus == TripStatus.settlement_be_approved.name) {
                R.color.color6C56F9
            } else if (tripStatus == TripStatus.settlement_be_reject.name) {
                R.color.colorFF0000
            } else if (tripStatus == TripStatus.settlement.name) {
                R.color.color5CA0EC
            } else if (tripStatus == TripStatus.cancel.name) {
                R.color.colorCCCCCC
            } else {
                R.color.color333333
            }
        } else if (auditStatus == TripAuditStatus.reject.name || auditStatus == TripAuditStatus.withdraw.name) {
            R.color.colorFF3333
        } else {
            R.color.color333333
        }
        setBackgroundColor(ColorUtils.getColor(colorRes))
    }

    /**
     * Null names are turned into "" first. The operator name is shown only when both the audit and
     * the reject names are empty. Otherwise the text is audit name, audit_record_name label,
     * reject name, audit_record_name_b label, even if one of the names is empty, so a record with
     * only a reject name starts with the first label.
     */
    fun TextView.tvSetTextAuditRecordPeopleName(
        auditRecordsAuditPeopleName: String?,
        auditRecordsRejectPeopleName: String?,
        auditRecordsOperatePeopleName: String
    ) {
        var auditRecordsAuditPeopleName = auditRecordsAuditPeopleName
        var auditRecordsRejectPeopleName = auditRecordsRejectPeopleName
        auditRecordsAuditPeopleName =
            if (auditRecordsAuditPeopleName == null) "" else auditRecordsAuditPeopleName
        auditRecordsRejectPeopleName =
            if (auditRecordsRejectPeopleName == null) "" else auditRecordsRejectPeopleName
        if ("" == auditRecordsAuditPeopleName && "" == auditRecordsRejectPeopleName) {
            tvSetText(auditRecordsOperatePeopleName)
        } else {
            text = auditRecordsAuditPeopleName + tvGetStr(
                context,
                R.string.audit_record_name
            ) + auditRecordsRejectPeopleName + tvGetStr(
                context,
                R.string.audit_record_name_b
            )
        }
    }

    /**
     * The operator reason is always written as the text; the audit and reject reasons are never
     * shown and only decide visibility. Since && binds tighter than ||, the view is hidden when
     * both of those are null or empty, or when the operator reason is empty, and shown otherwise.
     */
    fun TextView.tvSetTextAuditRecordReason(
        auditRecordsAuditReason: String?,
        auditRecordsRejectReason: String?,
        auditRecordsOperateReason: String
    ) {
        var auditRecordsAuditReason = auditRecordsAuditReason
        var auditRecordsRejectReason = auditRecordsRejectReason
        auditRecordsAuditReason = auditRecordsAuditReason ?: ""
        auditRecordsRejectReason = auditRecordsRejectReason ?: ""
        tvSetText(auditRecordsOperateReason)
        visibility = if ("" == auditRecordsAuditReason && "" == auditRecordsRejectReason || auditRecordsOperateReason
                .isEmpty()
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Null becomes "" and so falls into the unknown-state branch along with any other unmatched
     * value.
     */
    fun TextView.tvSetTextAuditRecordEnd(operateType: String?) {
        var operateType = operateType
        operateType = if (operateType == null) "" else operateType
        val textRes: Int
        textRes = when (operateType) {
            "to_audit" -> {
                R.string.trip_before_audit
            }
            "withdraw" -> {
                R.string.trip_audit_withdraw
            }
            "reject" -> {
                R.string.trip_audit_reject
            }
            "pass" -> {
                R.string.trip_audit_success
            }
            else -> {
                R.string.un_know_state
            }
        }
        tvSetText(textRes)
    }

    /**
     * Same mapping as tvSetTextAuditRecordEnd, but an unmatched or null type returns 0 instead of
     * the unknown-state string. Callers must test for 0 before passing the result to tvGetStr or
     * tvSetText(Int), which would throw on it.
     */
    fun getTextAuditRecordEnd(operateType: String?): Int {
        var operateType = operateType
        operateType = if (operateType == null) "" else operateType
        val textRes: Int
        textRes = when (operateType) {
            "to_audit" -> {
                R.string.trip_before_audit
            }
            "withdraw" -> {
                R.string.trip_audit_withdraw
            }
            "reject" -> {
                R.string.trip_audit_reject
            }
            "pass" -> {
                R.string.trip_audit_success
            }
            else -> {
                0
            }
        }
        return textRes
    }

    /**
     * A null card number shows no_data. Otherwise the text is the bank name followed by the masked
     * number in parentheses. The bank name doubles as tvAccountMask's name, so a wallet name gets
     * wallet-style masking. A bank name, or a null name turned into "", gets the card style, e.g.
     * "Bank(**** **** **** 7890)".
     */
    fun TextView.tvSetLockBankCard(bankName: String?, cardNo: String?) {
        if (cardNo == null) {
            text = tvGetStr(context, R.string.no_data)
        } else {
            val bankNameA = bankName ?: ""
            text = bankNameA + "(" + tvAccountMask(bankNameA, cardNo) + ")"
        }
    }

    /**
     * Resolves the colour with ColorUtil.getContextColor and applies it with setTextColor;
     * tvSetColor below instead hands the view itself to ColorUtil.setTextColor.
     */
    fun TextView.tvSetTextColor(colorRes: Int) {
        setTextColor(ColorUtil.getContextColor(context, colorRes))
    }

    fun TextView.tvSetColor(colorRes: Int) {
        ColorUtil.setTextColor(context, this, colorRes)
    }

    /**
     * Returns the query parameters of the given link as a name-to-value map, after the decoding
     * step below.
     */
    fun getUrlParams(url: String): Map<String, String?> {
        // The argument is URL-encoded text, and it is decoded before parsing.
        val urlA = Base64Util.urlDecode(url)

        // The sanitizer is set to accept parameters it has not registered and to allow every
        // character in their values, so no name is dropped for being unknown and values are not
        // filtered.
        val sanitizer = UrlQuerySanitizer()
        sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.IllegalCharacterValueSanitizer(UrlQuerySanitizer.IllegalCharacterValueSanitizer.ALL_OK))
        sanitizer.setAllowUnregisteredParamaters(true)
        sanitizer.parseUrl(urlA)

        // parameterSet is a set, so a name that appears several times yields one map entry; values
        // are typed nullable because getValue returns String?.
        return sanitizer.parameterSet.map { key ->
            key to sanitizer.getValue(key)
        }.toMap()
    }

    /**
     * tv 是否显示。
     * @param isVisible 显示：true,隐藏：false。
     */
    fun TextView.setVisibility(isVisible: Boolean) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no layout space. This Boolean
        // overload stands beside View.setVisibility(Int) without replacing it.
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Throws Resources.NotFoundException for an id that is not a string resource, 0 included.
     */
    fun tvGetStr(context: Context, strInt: Int): String {
        return context.resources.getString(strInt)
    }

    /**
     * Spreads a card number being typed over five views in groups of four: A gets characters 0-3,
     * B 4-7, C 8-11, D 12-15, and E everything from 16 on. B to E are cleared first so that
     * shortening the input leaves no stale groups from a longer earlier value.
     */
    fun setCarNumWatch(
        inputCarNum: String,
        chooseBankCardActivityTvCarNumA: TextView,
        chooseBankCardActivityTvCarNumB: TextView,
        chooseBankCardActivityTvCarNumC: TextView,
        chooseBankCardActivityTvCarNumD: TextView,
        chooseBankCardActivityTvCarNumE: TextView
    ) {
        chooseBankCardActivityTvCarNumB.tvSetText("")
        chooseBankCardActivityTvCarNumC.tvSetText("")
        chooseBankCardActivityTvCarNumD.tvSetText("")
        chooseBankCardActivityTvCarNumE.tvSetText("")
        // Only the exact empty string shows the placeholder in its own colour; any other input
        // first resets A to the normal text colour.
        if (inputCarNum == "") {
            chooseBankCardActivityTvCarNumA.tvSetText(R.string.please_input_bank_card)
            chooseBankCardActivityTvCarNumA.tvSetColor(R.color.color9a9a9a)
        } else {
            chooseBankCardActivityTvCarNumA.tvSetColor(R.color.color333333)
            // A group moves to the next view only once the input is at least one character longer
            // than the group. 4 characters stay together in A, 5 split into "1234" and "5", and 8
            // give A "1234" and B "5678". A 19-character number leaves 3 characters in E.
            if (inputCarNum.length >= 5) {
                chooseBankCardActivityTvCarNumA.tvSetText(
                    inputCarNum.substring(0, 4)
                )
                if (inputCarNum.length >= 9) {
                    chooseBankCardActivityTvCarNumB.tvSetText(
                        inputCarNum.substring(4, 8)
                    )
                    if (inputCarNum.length >= 13) {
                        chooseBankCardActivityTvCarNumC.tvSetText(
                            inputCarNum.substring(8, 12)
                        )
                        if (inputCarNum.length >= 17) {
                            chooseBankCardActivityTvCarNumD.tvSetText(
                                inputCarNum.substring(12, 16)
                            )
                            chooseBankCardActivityTvCarNumE.tvSetText(
                                inputCarNum.substring(16, inputCarNum.length)
                            )
                        } else {
                            chooseBankCardActivityTvCarNumD.tvSetText(
                                inputCarNum.substring(12, inputCarNum.length)
                            )
                        }
                    } else {
                        chooseBankCardActivityTvCarNumC.tvSetText(
                            inputCarNum.substring(8, inputCarNum.length)
                        )
                    }
                } else {
                    chooseBankCardActivityTvCarNumB.tvSetText(
                        inputCarNum.substring(4, inputCarNum.length)
                    )
                }
            } else {
                chooseBankCardActivityTvCarNumA.tvSetText(inputCarNum)
            }
        }
    }

    /**
     * 显示 signA + string + signB，string 为 null 时显示空。
     */
    fun TextView.tvSetTextBeforeAndAfter(string: String?, signA: String?, signB: String?) {
        var signA = signA
        var signB = signB
        // Null signs become "", so only the main string decides whether anything is shown; a
        // non-null empty string still shows both signs joined, e.g. "¥" and "元" give "¥元".
        signA = if (signA == null) "" else signA
        signB = signB ?: ""
        text = if (string == null) "" else signA + string + signB
    }

    /**
     * All three ids are resolved to strings and passed on, so the middle text is never null here
     * and both signs always show.
     */
    fun TextView.tvSetTextBeforeAndAfterB(stringRes: Int, signA: Int, signB: Int) {
        tvSetTextBeforeAndAfter(
            tvGetStr(context, stringRes),
            tvGetStr(context, signA),
            tvGetStr(context, signB)
        )
    }

    /**
     * Resolves the string resource and shows it between the two literal signs, the same work as
     * the tvSetTextBeforeAndAfter(Int, String?, String?) overload below.
     */
    fun TextView.tvSetTextBeforeAndAfterC(stringRes: Int, signA: String?, signB: String?) {
        tvSetTextBeforeAndAfter(tvGetStr(context, stringRes), signA, signB)
    }

    /**
     * Takes the same parameters as tvSetTextBeforeAndAfterC and does the same work.
     */
    fun TextView.tvSetTextBeforeAndAfter(stringRes: Int, signA: String?, signB: String?) {
        tvSetTextBeforeAndAfter(tvGetStr(context, stringRes), signA, signB)
    }

    /**
     * Unlike tvSetTextBefore, a null or blank string shows nothing at all, so the prefix never
     * appears alone; a non-blank string is shown untrimmed after signA.
     */
    fun TextView.tvSetTextBeforeB(string: String?, signA: String?) {
        val shown: String = if (string == null) {
            ""
        } else {
            //当名字为空时，不显示人名。
            if (string.trim() != "") {
                signA + string
            } else {
                ""
            }
        }
        text = shown
    }

    /**
     * A null string clears the view, so the suffix never appears alone; ("5", "km") gives "5km".
     */
    fun TextView.tvSetTextAfter(string: String?, signA: String?) {
        text = if (string == null) "" else string + signA
    }

    /**
     * The opposite of tvSetTextAfter for null: a null string shows the prefix alone, so ("5", "¥")
     * gives "¥5" and (null, "¥") gives "¥".
     */
    fun TextView.tvSetTextBefore(string: String?, signA: String?) {
        text = if (string == null) signA else signA + string
    }

    /**
     * Resolves the prefix resource before delegating, so the id must be valid even when string is
     * null.
     */
    fun TextView.tvSetTextBefore(string: String?, signA: Int) {
        tvSetTextBefore(string, tvGetStr(context, signA))
    }

    /**
     * The arguments swap roles here: the resource text becomes the main string and before becomes
     * the prefix. The view therefore shows before followed by the resource text, e.g. "Total: "
     * and a resource reading "Fee" give "Total: Fee".
     */
    fun TextView.tvSetTextBefore(signA: Int, before: String) {
        tvSetTextBefore(tvGetStr(context, signA), before)
    }

    /**
     * Resolves the prefix resource and keeps tvSetTextBeforeB's rule that a null or blank string
     * shows nothing.
     */
    fun TextView.tvSetTextBeforeB(string: String?, signA: Int) {
        tvSetTextBeforeB(string, tvGetStr(context, signA))
    }

    /**
     * Both sign resources are resolved even when string is null, and the view is then cleared.
     */
    fun TextView.tvSetTextBeforeAndAfter(string: String?, signA: Int, signB: Int) {
        tvSetTextBeforeAndAfter(
            string,
            tvGetStr(context, signA),
            tvGetStr(context, signB)
        )
    }

    /**
     * Resolves the suffix resource; a null string still clears the view.
     */
    fun TextView.tvSetTextAfter(string: String?, signA: Int) {
        tvSetTextAfter(string, tvGetStr(context, signA))
    }

    /**
     * Shows the resolved resource text followed by afterString.
     */
    fun TextView.tvSetTextAfter(stringRes: Int, afterString: String) {
        tvSetTextAfter(tvGetStr(context, stringRes), afterString)
    }

    /**
     * A null string leaves the view untouched rather than clearing it. Prefix, string and suffix
     * are joined before parsing, so a tag may open in one and close in another, and any markup
     * inside string is interpreted too.
     */
    fun TextView.tvSetTextHtmlBeforeAndAfter(string: String?, signA: Int, signB: Int) {
        if (string != null) {
            text = HtmlCompat.fromHtml(
                tvGetStr(context, signA) + string + tvGetStr(
                    context,
                    signB
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY separates block-level elements with blank lines.
     */
    fun TextView.tvSetTextHtml(string: String) {
        text = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Null leaves both text and visibility unchanged; ViewUtil.setVisibility receives the raw
     * string, not the parsed text.
     */
    fun TextView.tvSetTextHtmlAndVisibility(string: String?) {
        if (string != null) {
            text = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
            ViewUtil.setVisibility(this, string)
        }
    }

    /**
     * Writes out, as a formula string built from the trip's billRules JSON, how a trip's price was
     * reached. Three rule kinds are handled: type "3" combines a time part and a distance part,
     * mapFlag "0" prices per unit of distance or time, and mapFlag "1" works back from the amount
     * through a rate. The type check comes first, so a type "3" rule never reaches the mapFlag
     * branches.
     */
    fun TextView.tvSetTextOrderCalculate(
        data: TripListBean.TripListChildBean,
        costCharges: String,
        allPrice: String
    ) {
        val billRules = data.billRules
        var str = ""
        if (billRules != null) {
            // The first and last characters are replaced with braces before parsing, so a stored
            // value such as ["type":"3"] is read as {"type":"3"}, and one already wrapped in
            // braces comes out unchanged.
            val json = billRules.substring(1, billRules.length - 1)
            val json2 = "{$json}"
            val billConfig = Gson().fromJson(json2, CarRulesBean::class.java)
            // Each part is included only when its unit field is not empty. Hours add "/60" because
            // travelTime is labelled in minutes, and metres add "*1000" because distance is
            // labelled in kilometres. Example: 0.5 per minute over travelTime 30 gives
            // "0.5(元/分钟)*30(分钟)". Adding 2 per km over 10 km joins the two parts as
            // "0.5(元/分钟)*30(分钟)+2(元/千米)*10(千米)".
            if (billConfig.type == "3") {
                val timeStr = if (billConfig.timeUnit != "") {
                    val unitStr = if (billConfig.timeUnit == "min") {
                        "(元/分钟)"
                    } else if (billConfig.timeUnit == "h") {
                        "(元/小时)"
                    } else {
                        ""
                    }
                    val scaleStr = if (billConfig.timeUnit == "h") {
                        "/60"
                    } else {
                        ""
                    }
                    billConfig.timeAmount +
                            unitStr +
                            "*" +
                            data.travelTime +
                            "(分钟)" +
                            scaleStr
                } else {
                    ""
                }
                val tripStr = if (billConfig.tripUnit != "") {
                    val unitStr = if (billConfig.tripUnit == "km") {
                        "(元/千米)"
                    } else if (billConfig.tripUnit == "m") {
                        "(元/米)"
                    } else {
                        ""
                    }
                    val scaleStr = if (billConfig.tripUnit == "m") {
                        "*1000"
                    } else {
                        ""
                    }
                    billConfig.tripAmount +
                            unitStr +
                            "*" +
                            data.distance +
                            "(千米)" +
                            scaleStr
                } else {
                    ""
                }
                val allPrice1: String
                // Blankness is tested on the trimmed strings but the untrimmed ones are joined.
                // When both are present they are joined with "+", a single present part is used
                // alone, and none gives "".
                allPrice1 = if (timeStr.trim() != "" && tripStr.trim() != "") {
                    timeStr + "+" + tripStr
                } else if (timeStr.trim() == "") {
                    if (tripStr.trim() != "") {
                        tripStr
                    } else {
                        ""
                    }
                } else {
                    timeStr
                }

                // Wrapping for a round trip needs both the flag "true" and a non-empty route
                // coordinate list; the flag alone does not double the formula.
                val allPrice2: String =
                    if (allPrice1 != "" && "true" == data.roundTripFlag && !data.routePlanningCoordinateList.isNullOrEmpty()) {
                        "（" + allPrice1 + ")*2(往返)"
                    } else {
                        allPrice1
                    }


                // Without any rate part only the extra charges are shown, followed by "=" and the
                // allPrice argument. Only this branch uses allPrice; the other branches show
                // data.amount instead.
                str = if (allPrice2 != "") {
                    allPrice2 + "+" + costCharges + "(额外费用)"
                } else {
                    costCharges + "(额外费用)"
                }
                str = str + "=" + allPrice + "(元)"
            } else if (billConfig.mapFlag == "0") {
                val amountStr: String = CalculateUtil.priceToString2(billConfig.amount) + tvGetStr(
                    context,
                    R.string.yuan_d
                )
                var allPrice1 = if (billConfig.unit == "km" || billConfig.unit == "m") {
                    val unitStr = if (billConfig.unit == "km") {
                        "千米)"
                    } else if (billConfig.unit == "m") {
                        "米)"
                    } else {
                        ""
                    }
                    val scaleStr = if (billConfig.unit == "m") {
                        "*1000"
                    } else {
                        ""
                    }
                    amountStr + unitStr + "*" + data.distance.toString() +
                            tvGetStr(context, R.string.km_d) +
                            scaleStr
                } else {
                    // A null travelTime is shown as "0"; the hour unit appends the div_60
                    // resource, as "/60" does in the type "3" branch.
                    val travelTime =
                        if (data.travelTime == null) "0" else data.travelTime
                    val scaleStr = if (billConfig.unit == "h") {
                        tvGetStr(context, R.string.div_60)
                    } else {
                        ""
                    }
                    val unitStr = if (billConfig.unit == "min") {
                        "分钟"
                    } else if (billConfig.unit == "h") {
                        "小时"
                    } else {
                        ""
                    }
                    amountStr + unitStr +
                            tvGetStr(context, R.string.parentheses_b) +
                            travelTime +
                            tvGetStr(context, R.string.minute_c) +
                            scaleStr
                }
                // Here the round-trip note is appended rather than wrapping the formula, under the
                // same two conditions as in the type "3" branch.
                allPrice1 = if ("true" == data.roundTripFlag && !data.routePlanningCoordinateList.isNullOrEmpty()) {
                    allPrice1 + tvGetStr(context, R.string.back_and_forth_b)
                } else {
                    allPrice1
                }

                val costChargesStr: String = CalculateUtil.priceToString2(costCharges)
                val costChargesSourceStr: String =
                    tvGetStr(context, R.string.cost_charges_b)
                val allPrice2: String = CalculateUtil.priceToString2(data.amount)
                val allPriceStr: String = tvGetStr(context, R.string.yuan_c)
                str = allPrice1 +
                        "+" + costChargesStr + costChargesSourceStr +
                        allPrice2 + allPriceStr
            } else if (billConfig.mapFlag == "1") {
                val ratio =
                    if ("true" == data.roundTripFlag || "false" == data.roundTripFlag) {
                        CalculateUtil.div(data.amount, billConfig.rate, 2)
                    } else {
                        "0"
                    }
                val ratioB: String =
                    if ("true" == data.roundTripFlag) CalculateUtil.div(
                        ratio,
                        "2",
                        2
                    ) else ratio
                val ratioStr: String = ratioB + tvGetStr(context, R.string.map_yuan)
                // A null rate drops the "*rate" part and its label.
                val ratioAllPrice: String = if (billConfig.rate != null) {
                    ratioStr + "*" + billConfig.rate +
                            tvGetStr(context, R.string.proportion_b)
                } else {
                    ratioStr
                }
                val ratioCompute: String = if ("true" == data.roundTripFlag && !data.routePlanningCoordinateList.isNullOrEmpty()) {
                    ratioAllPrice + tvGetStr(context, R.string.back_and_forth_b)
                } else {
                    ratioAllPrice
                }
                val costChargesStr: String = CalculateUtil.priceToString2(costCharges)
                val costChargesSourceStr: String =
                    tvGetStr(context, R.string.cost_charges_b)
                val allPrice2: String = CalculateUtil.priceToString2(data.amount)
                val allPriceStr: String = tvGetStr(context, R.string.yuan_c)
                str = ratioCompute +
                        "+" + costChargesStr + costChargesSourceStr +
                        allPrice2 + allPriceStr
            }
        }
        // str is still "" when billRules is null or the rule matches none of the branches, so the
        // view is cleared.
        tvSetText(str)
    }

    /**
     * Visible only when budget parses as an Int and mo is at least that value. mo 100 shows it
     * with "80" or "100" and hides it with "120". Null, decimals such as "12.5" and other text
     * hide it.
     */
    fun TextView.setMoreVisibility(mo: Int, budget: String?) {
        if (budget == null) {
            setVisibility(false)
        } else {
            try {
                val budgetAllPrice = budget.toInt()
                setVisibility(mo >= budgetAllPrice)
            } catch (e: Exception) {
                setVisibility(false)
            }
        }
    }

    /**
     * 设置车辆的状态。
     */
    fun TextView.tvSetCarState(auditStatus: String?) {
        // Codes are matched exactly, in upper case. Any other value, null included, shows the
        // unknown label with the same background as REJECT. The background is set before the text.
        var strA: String
        val levelListRes: Int
        when (auditStatus) {
            "TO_BE_AUDITED" -> {
                strA = "待审核"
                levelListRes = R.drawable.shape_fe9e00
            }
            "PASS" -> {
                strA = "运营中"
                levelListRes = R.drawable.shape_00ad4d
            }
            "REJECT" -> {
                strA = "驳回"
                levelListRes = R.drawable.shape_fa6565
            }
            else -> {
                strA = "未知状态"
                levelListRes = R.drawable.shape_fa6565
            }
        }
        setBackgroundResource(levelListRes)
        text = strA
    }

    /**
     * 设置字体样式 style 0 正常，1 加粗，2 斜体，3 加粗斜体。
     */
    fun TextView.setStyle(style: Int) {
        // Codes outside 1..3, negatives included, give NORMAL. defaultFromStyle picks from the
        // default font family, so a custom typeface set earlier is replaced, not just restyled.
        val styleStr = when (style) {
            1 -> {
                Typeface.BOLD
            }
            2 -> {
                Typeface.ITALIC
            }
            3 -> {
                Typeface.BOLD_ITALIC
            }
            else -> {
                Typeface.NORMAL
            }
        }
        typeface = Typeface.defaultFromStyle(styleStr)
    }

    fun TextView.tvSetTextSize(fontSize: Int) {
        // fontSize is a dimension resource id. getDimension already converts it to pixels, so
        // passing COMPLEX_UNIT_PX avoids scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(fontSize))
    }

    /**
     * 设置计费规则。
     */
    fun TextView.tvSetCarRules(carRulesBean: CarRulesBean, isSource: Boolean) {
        // Type "3" rules show only a fixed label. Under mapFlag "0", a null amount shows
        // "计费规则：-/-". Otherwise the unit code becomes a word, and the argument order of
        // tvSetTextBeforeAndAfter makes the view show prefix, amount, "元/", unit: amount "2" in
        // "km" reads "计费规则：", the currency sign and "2元/千米" when isSource is true, or just "2元/千米"
        // otherwise. An unknown unit leaves "2元/". mapFlag "1" shows the formatted rate, with a
        // prefix only when isSource is true. Any other mapFlag leaves the view unchanged.
        if ("3" == carRulesBean.type) {
            tvSetText("计费规则")
        } else {
            if ("0" == carRulesBean.mapFlag) {
                if (carRulesBean.amount == null) {
                    tvSetTextBefore("-/-", "计费规则：")
                } else {
                    val unit = carRulesBean.unit
                    val strB = when (unit) {
                        "min" -> {
                            "分钟"
                        }
                        "m" -> {
                            "米"
                        }
                        "h" -> {
                            "小时"
                        }
                        "km" -> {
                            "千米"
                        }
                        else -> {
                            ""
                        }
                    }
                    val strC =
                        if (isSource) "计费规则：\u00a5" else ""
                    tvSetTextBeforeAndAfter("元/", strC + carRulesBean.amount, strB)
                }
            } else if ("1" == carRulesBean.mapFlag) {
                val strB = if (isSource) "计费比例：" else ""
                tvSetTextBefore(CalculateUtil.priceToString2(carRulesBean.rate), strB)
            }
        }
    }

    fun TextView.tvSetHomeOrderName(orderName: String?) {
        // Keys are matched exactly. Each text starts with a measure word and holds no number of
        // its own. Unmatched keys, null included, show the unknown-status wording.
        val strA = when (orderName) {
            "orderPendingApprovalCount" -> {
                "条行程申请需要审核"
            }
            "orderToStartCount" -> {
                "条行程待开始"
            }
            "rentPendingApprovalCount" -> {
                "条出租行程需要审核"
            }
            else -> {
                "条行程处于未知状态"
            }
        }
        tvSetText(strA)
    }

    //合同状态
    fun TextView.tvSetContractStyleName(status: String?) {
        // Null and any status not listed fall to "已失效". The colour comes from
        // getContractStyleColor for the same status and is applied before the text.
        val nameResA: String
        nameResA = when (status) {
            "TO_BE_SIGNED" -> "待签署"
            "SUCCESS" -> "已签署"
            "FAILURE" -> "签署失败"
            "TERMINATION" -> "已终止"
            else -> "已失效"
        }
        tvSetColor(
            getContractStyleColor(status)
        )
        text = nameResA
    }

    /**
     * Style 1 shows actuallyPaid, with "+" unless payStatus is "success", in which case no sign is
     * shown. Any other style shows "+credit" for type "GRANT" and "-debit" for every other type,
     * null included. Only a "+" sign switches the text to colorD64040; all other results use
     * color333333.
     */
    fun TextView.tvSetWalletDetailPrice(style: Int, item: WalletDetailBean.WalletDetailListBean) {
        val typeStr: String = if (style == 1) {
            if (item.payStatus == "success") "" else "+"
        } else {
            if (item.type != "GRANT") "-" else "+"
        }
        val priceStr: String = if (style == 1) {
            CalculateUtil.priceToString2(item.actuallyPaid)
        } else {
            if (item.type != "GRANT") CalculateUtil.priceToString2(item.debit) else CalculateUtil.priceToString2(
                item.credit
            )
        }

        tvSetText(typeStr + priceStr)
        tvSetTextColor(if ("+" == typeStr) R.color.colorD64040 else R.color.color333333)
    }

    /**
     * Expects text shaped like Y年M月D日HH时mm分. The month, taken between the first "年" and the first
     * "月", is zero-padded when below 10 so that it fits the MM of the parse pattern; day, hour and
     * minute are copied unchanged. A month already written as "03" parses to 3 and is rebuilt as
     * "03". The text after the first "月" is kept only up to any further "月".
     */
    fun TextView.tvSetTextWeekChooseDate(s: String) {
        var timeStr = s.split("年")[1]
        timeStr = timeStr.split("月")[0]
        val time = timeStr.toInt()
        val timePrint = if (time < 10) {
            s.split("年")[0] + "年" + "0" + time + "月" + s.split("月")[1]
        } else {
            s
        }
        // The padded string is parsed with the pattern below by TimeUtil.dateStrToStamp. The
        // resulting time value goes, together with the view's context, to TimeUtil.getWhatDayB,
        // whose string is shown.
        val date =
            TimeUtil.dateStrToStamp(timePrint, "yyyy年MM月dd日HH时mm分").toLong()
        val str: String = TimeUtil.getWhatDayB(date, context)
        tvSetText(str)
    }

    /**
     * The extensions above called in the form TextUtil.xxx(view, ...).
     */
    @JvmName("tvSetTextCertificationStatusStatic") fun tvSetTextCertificationStatus(textView: TextView, certificationStatus: String?) = textView.tvSetTextCertificationStatus(certificationStatus)
    @JvmName("tvSetTextCertificationStatusBStatic") fun tvSetTextCertificationStatusB(textView: TextView, certificationStatus: String?) = textView.tvSetTextCertificationStatusB(certificationStatus)
    @JvmName("tvSetTextCertificateTypeStatic") fun tvSetTextCertificateType(textView: TextView, certificationType: String?) = textView.tvSetTextCertificateType(certificationType)
    @JvmName("tvSetTextNullIsZwStatic") fun tvSetTextNullIsZw(textView: TextView, string: String?) = textView.tvSetTextNullIsZw(string)
    @JvmName("tvIdCardMaskStatic") fun tvIdCardMask(textView: TextView, idCard: String) = textView.tvIdCardMask(idCard)
    @JvmName("tvSetTextNationalStatic") fun tvSetTextNational(textView: TextView, national: String?) = textView.tvSetTextNational(national)
    @JvmName("tvSetTextSexStatic") fun tvSetTextSex(textView: TextView, sex: String?) = textView.tvSetTextSex(sex)
    @JvmName("tvSetTextStatic") fun tvSetText(textView: TextView, textRes: Int) = textView.tvSetText(textRes)
    /**
     * Shares tvSetTextStatic with the Int overload above; the String? parameter keeps the JVM
     * signatures apart.
     */
    @JvmName("tvSetTextStatic") fun tvSetText(textView: TextView, textStr: String?) = textView.tvSetText(textStr)
    @JvmName("tvSetTextVStatic") fun tvSetTextV(textView: TextView, string: String?) = textView.tvSetTextV(string)
    @JvmName("tvSetTextTripCardSourceStatic") fun tvSetTextTripCardSource(textView: TextView, isAdminCreate: String?, createDataStyle: Int) = textView.tvSetTextTripCardSource(isAdminCreate, createDataStyle)
    @JvmName("tvSetTextWayClockInStatic") fun tvSetTextWayClockIn(textView: TextView, wayClockIn: String?) = textView.tvSetTextWayClockIn(wayClockIn)
    @JvmName("tvSetTextTripIsBackTrackingStatic") fun tvSetTextTripIsBackTracking(textView: TextView, isBackTracking: String?) = textView.tvSetTextTripIsBackTracking(isBackTracking)
    @JvmName("tvSetTextTripAddressStatic") fun tvSetTextTripAddress(textView: TextView, address: String?) = textView.tvSetTextTripAddress(address)
    @JvmName("tvSetTextTripOrderStateStatic") fun tvSetTextTripOrderState(textView: TextView, auditStatus: String?, tripStatus: String?) = textView.tvSetTextTripOrderState(auditStatus, tripStatus)
    @JvmName("setBgTripOrderStateStatic") fun setBgTripOrderState(view: View, auditStatus: String?, tripStatus: String?) = view.setBgTripOrderState(auditStatus, tripStatus)
    @JvmName("tvSetTextAuditRecordPeopleNameStatic") fun tvSetTextAuditRecordPeopleName(textView: TextView, auditRecordsAuditPeopleName: String?, auditRecordsRejectPeopleName: String?, auditRecordsOperatePeopleName: String) = textView.tvSetTextAuditRecordPeopleName(auditRecordsAuditPeopleName, auditRecordsRejectPeopleName, auditRecordsOperatePeopleName)
    @JvmName("tvSetTextAuditRecordReasonStatic") fun tvSetTextAuditRecordReason(textView: TextView, auditRecordsAuditReason: String?, auditRecordsRejectReason: String?, auditRecordsOperateReason: String) = textView.tvSetTextAuditRecordReason(auditRecordsAuditReason, auditRecordsRejectReason, auditRecordsOperateReason)
    @JvmName("tvSetTextColorStatic") fun tvSetTextColor(textView: TextView, colorRes: Int) = textView.tvSetTextColor(colorRes)
    @JvmName("tvSetColorStatic") fun tvSetColor(textView: TextView, colorRes: Int) = textView.tvSetColor(colorRes)
    @JvmName("tvSetTextBeforeAndAfterStatic") fun tvSetTextBeforeAndAfter(textView: TextView, string: String?, signA: String?, signB: String?) = textView.tvSetTextBeforeAndAfter(string, signA, signB)
    /**
     * The String?, Int-resource and two-Int-resource forms all share tvSetTextBeforeAndAfterStatic
     * and are told apart by their parameter types.
     */
    @JvmName("tvSetTextBeforeAndAfterStatic") fun tvSetTextBeforeAndAfter(textView: TextView, stringRes: Int, signA: String?, signB: String?) = textView.tvSetTextBeforeAndAfter(stringRes, signA, signB)
    @JvmName("tvSetTextAfterStatic") fun tvSetTextAfter(textView: TextView, string: String?, signA: String?) = textView.tvSetTextAfter(string, signA)
    @JvmName("tvSetTextBeforeStatic") fun tvSetTextBefore(textView: TextView, string: String?, signA: String?) = textView.tvSetTextBefore(string, signA)
    @JvmName("tvSetTextBeforeStatic") fun tvSetTextBefore(textView: TextView, string: String?, signA: Int) = textView.tvSetTextBefore(string, signA)
    /**
     * Calls the overload whose arguments swap roles, so before is shown ahead of the resolved
     * resource text.
     */
    @JvmName("tvSetTextBeforeStatic") fun tvSetTextBefore(textView: TextView, signA: Int, before: String) = textView.tvSetTextBefore(signA, before)
    @JvmName("tvSetTextBeforeAndAfterStatic") fun tvSetTextBeforeAndAfter(textView: TextView, string: String?, signA: Int, signB: Int) = textView.tvSetTextBeforeAndAfter(string, signA, signB)
    @JvmName("tvSetTextAfterStatic") fun tvSetTextAfter(textView: TextView, string: String?, signA: Int) = textView.tvSetTextAfter(string, signA)
    @JvmName("tvSetTextAfterStatic") fun tvSetTextAfter(textView: TextView, stringRes: Int, afterString: String) = textView.tvSetTextAfter(stringRes, afterString)
    /**
     * Passes allPrice through unchanged; as in the extension, only a type "3" rule shows it.
     */
    @JvmName("tvSetTextOrderCalculateStatic") fun tvSetTextOrderCalculate(textView: TextView, data: TripListBean.TripListChildBean, costCharges: String, allPrice: String) = textView.tvSetTextOrderCalculate(data, costCharges, allPrice)
    @JvmName("setMoreVisibilityStatic") fun setMoreVisibility(textView: TextView, mo: Int, budget: String?) = textView.setMoreVisibility(mo, budget)
    @JvmName("tvSetCarStateStatic") fun tvSetCarState(textView: TextView, auditStatus: String?) = textView.tvSetCarState(auditStatus)
    @JvmName("setStyleStatic") fun setStyle(textView: TextView, style: Int) = textView.setStyle(style)
    @JvmName("tvSetTextSizeStatic") fun tvSetTextSize(textView: TextView, fontSize: Int) = textView.tvSetTextSize(fontSize)
    @JvmName("tvSetCarRulesStatic") fun tvSetCarRules(textView: TextView, carRulesBean: CarRulesBean, isSource: Boolean) = textView.tvSetCarRules(carRulesBean, isSource)
    @JvmName("tvSetWalletDetailPriceStatic") fun tvSetWalletDetailPrice(textView: TextView, style: Int, item: WalletDetailBean.WalletDetailListBean) = textView.tvSetWalletDetailPrice(style, item)
    @JvmName("tvSetTextWeekChooseDateStatic") fun tvSetTextWeekChooseDate(textView: TextView, s: String) = textView.tvSetTextWeekChooseDate(s)
}
