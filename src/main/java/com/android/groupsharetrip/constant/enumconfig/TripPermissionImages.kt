/*
 * Maps each handset family to a numbered, ordered list of caption-and-screenshot steps for
 * background or startup permission settings. The value field runs 0 to 5 in declaration order and
 * equals each entry's ordinal, so code that turns a number into an entry can match on either.
 */
package com.android.groupsharetrip.constant.enumconfig

import com.android.groupsharetrip.R

enum class TripPermissionImages (val value:Int, val images : List<TripPermissionImage>) {
    /**
     * NORMAL has two steps, the fewest; XIAO_MI and VIVO have four, the most, and the others
     * three.
     */
    NORMAL(0, listOf(TripPermissionImage("电池优化处理", R.drawable.normal_setting_1)
    , TripPermissionImage("允许后台使用", R.drawable.normal_setting_2)
    )),

    HUA_WEI(1, listOf(TripPermissionImage("启动应用管理", R.drawable.huawei_setting_1)
        , TripPermissionImage("关闭云帆出行自动管理", R.drawable.huawei_setting_2)
        , TripPermissionImage("打开允许后台活动", R.drawable.huawei_setting_3)
    )),

    XIAO_MI(2, listOf(TripPermissionImage("启动应用管理", R.drawable.xiaomi_setting_1)
        , TripPermissionImage("开启自启动", R.drawable.xiaomi_setting_2)
        , TripPermissionImage("开启省电策略", R.drawable.xiaomi_setting_3)
        , TripPermissionImage("开启无限制", R.drawable.xiaomi_setting_4)
    )),

    OPPO(3, listOf(TripPermissionImage("权限隐私", R.drawable.oppo_setting_1)
        , TripPermissionImage("自启动管理", R.drawable.oppo_setting_2)
        , TripPermissionImage("允许云帆出行自启动", R.drawable.oppo_setting_3)
    )),

    VIVO(4, listOf(TripPermissionImage("手机管家-权限管理", R.drawable.vivo_setting_1)
        , TripPermissionImage("权限管理", R.drawable.vivo_setting_2)
        , TripPermissionImage("自启动管理", R.drawable.vivo_setting_3)
        , TripPermissionImage("允许云帆出行自启动", R.drawable.vivo_setting_4)
    )),

    /**
     * HONOR sits at 5 with three steps; a new entry would take 6 to keep value and ordinal equal.
     */
    HONOR(5, listOf(TripPermissionImage("系统设置-应用", R.drawable.honor_setting1)
        , TripPermissionImage("应用启动管理", R.drawable.honor_setting2)
        , TripPermissionImage("云帆出行-手动管理", R.drawable.honor_setting3)
    )),
}
