/*
 * Holds settled and pending settlement amounts as nullable text, not numbers.
 */
package com.android.groupsharetrip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class WalletCountBean : Serializable {

    var settledAmount: String? = null
    var waitSettlementAmount: String? = null
}
