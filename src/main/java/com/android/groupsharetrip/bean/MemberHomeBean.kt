/*
 * Serializable pending-approval and to-start counts, all zero by default; the nested class
 * describes one named entry.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class MemberHomeBean : Serializable {
    var orderPendingApprovalCount: Int = 0
    var rentPendingApprovalCount: Int = 0
    var orderToStartCount: Int = 0

    class MemberHomeChildBean : Serializable {
        var id: String? = null
        var onClickName: String? = null
        var type: String? = null
        /**
         * Starts at one, not zero like the outer counts.
         */
        var number: Int = 1
        var name: String? = null
    }
}
