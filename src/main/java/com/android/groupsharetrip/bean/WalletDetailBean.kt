/*
 * Models one page of wallet detail records: a page count plus a nullable list of entries, each
 * entry a flat set of nullable string fields. Both classes are Serializable, because serializing
 * the outer object needs every element in records to be serializable too.
 */
package com.android.groupsharetrip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class WalletDetailBean : Serializable {

    /**
     * Defaults to "1", so a page count exists before any value is assigned; it is text, so callers
     * must parse it.
     */
    var pages: String = "1"
    /**
     * Null until assigned, which differs from an empty list, so callers must handle both.
     */
    var records: List<WalletDetailListBean>? = null

    /**
     * Applied separately because Keep on the outer class does not reach nested classes.
     */
    @Keep

    class WalletDetailListBean : Serializable {

        var id: String? = null
        var no: String? = null
        var sn: String? = null
        /**
         * Amounts, rates and taxes from here on are strings, so arithmetic needs parsing first.
         */
        var credit: String? = null
        var debit: String? = null
        var balance: String? = null
        var quota: String? = null
        var consumeQuota: String? = null
        var deleted: String? = null
        var version: String? = null
        var createBy: String? = null
        var createTime: String? = null
        var modifyTime: String? = null
        var dealWith: String? = null
        var type: String? = null
        var staffQuotaId: String? = null
        var month: String? = null
        var staffId: String? = null
        var staffName: String? = null
        var staffAccount: String? = null
        var enterpriseId: String? = null
        var enterpriseName: String? = null
        var affiliatesId: String? = null
        var affiliatesName: String? = null
        var revenueMonth: String? = null
        var incomeTaxRates: String? = null
        var taxAmount: String? = null
        var actuallyPaid: String? = null
        var serviceCharge: String? = null
        var serviceChargeTenantType: String? = null
        var serviceChargeRate: String? = null
        var preTaxIncome: String? = null
        var personalIncomeTax: String? = null
        var orderSn: String? = null
        var bankAccount: String? = null
        var payStatus: String? = null
        var bankName: String? = null
        var individualTaxRule: String? = null
        var staffMobile: String? = null
        var enterpriseDeduct: String? = null
        var taxableIncomeRate: String? = null
        var feeAssumeWay: String? = null
        var surtaxRate: String? = null
        var totalValueAddedTax: String? = null
        var vatRate: String? = null
        var bankFee: String? = null
        var settleFlag: String? = null
        var staffIdNumber: String? = null
        var modifyIp: String? = null
    }
}
