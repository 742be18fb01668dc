/*
 * Holds three pending counts as nullable strings; null means never set.
 */
package com.android.groupsharetrip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class WalletBean : Serializable {

    var rentPendingApprovalCount: String? = null
    var orderPendingApprovalCount: String? = null
    var orderToStartCount: String? = null

}
