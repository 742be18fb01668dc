package com.android.groupsharetrip.constant.enumconfig

/**
 * Declaration order sets ordinal; NONE sits in the middle, so ordinal does not separate listed
 * brands from NONE.
 */
enum class BrandAliveEnum {
    Huawei,//华为
    Vivo,//VIVO
    Oppo,//OPPO
    Xiaomi,//小米
    Meizu,//魅族
    Samsung,//三星
    Smartisan,
    LeEco,//乐视
    Lenovo,//联想
    NONE,
    Yijia,
    Sony,//索尼
    LG,//LG
    HONOR//荣耀
}
