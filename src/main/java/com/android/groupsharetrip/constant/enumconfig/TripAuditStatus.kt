/*
 * Four trip audit states; valueOf needs exact lower-case text such as "to_audit".
 */
package com.android.groupsharetrip.constant.enumconfig

enum class TripAuditStatus {
    to_audit,
    pass,
    reject,
    withdraw,
}
