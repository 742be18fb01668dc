/*
 * Lists function entries, each an icon resource and a label.
 */
package com.android.groupsharetrip.constant.enumconfig

import com.android.groupsharetrip.R

/**
 * showTips is a var on enum singletons, so a change to it is seen by every reader of that entry
 * for the rest of the process; it starts false.
 */
enum class MyFunctionItem(val resId: Int, val desc: String, var showTips:Boolean = false) {
    CAR_MANAGER(R.drawable.ic_my_car_manager, "车辆管理"),
    CONTRACT(R.drawable.ic_my_contract, "我的合同"),
    AUDIT(R.drawable.ic_my_audit, "我的审核"),
    TRIP_ORDER(R.drawable.ic_my_trip_order, "租车订单"),
    PAY_WAY(R.drawable.ic_my_pay_way, "支付方式"),
    MESSAGE(R.drawable.ic_my_message, "消息中心"),
    TRIP_PERMISSION(R.drawable.ic_trip_setting, "行程权限设置"),
    HELP(R.drawable.ic_my_help, "帮助与客服"),
    ABOUT(R.drawable.ic_my_about, "关于云帆"),
    PASSWORD(R.drawable.ic_my_password, "账号管理"),
}
