/*
 * Trip order states, declared from to_start through settlement, plus cancel.
 */
package com.android.groupsharetrip.constant.enumconfig

enum class TripStatus {
    to_start, start, finish, settlement_be_approved, settlement_be_reject, settlement, cancel
}
