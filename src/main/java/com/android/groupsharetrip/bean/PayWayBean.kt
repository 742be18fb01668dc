/*
 * Mutable payment option entry; every field has a default, so it builds without arguments.
 */
package com.android.groupsharetrip.bean

data class PayWayBean (
    var id: String ="",
    var code: String = "",
    var name: String = "",
    var parent: String = "",
    var orderNo: String = "",
    var isChoose: Boolean =false,
)
