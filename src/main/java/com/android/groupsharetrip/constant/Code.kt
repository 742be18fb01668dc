/*
 * Gathers the numeric codes the app compares to tell its requests and returned results apart, plus
 * the string codes SUCCESS "200" and FAIL_TWO "401_500", which must be compared as text, not as
 * numbers. Most numbers from 4097 up read as hex 0x10xx, and each block starts on a round hex
 * value: LOGIN 4097 is 0x1001, CAMERA 4112 is 0x1010, TEAMER 4128 is 0x1020, BEST_RESULT 4144 is
 * 0x1030, ACIIVE_ENROLL_PHONE 0x1040 is 4160 and OPEN_GPS_SETTING 4176 is 0x1050. As compile-time
 * constants they can serve as when branch labels.
 */
package com.android.groupsharetrip.constant

/**
 * 返回code
 */
object Code {
    //======================================================http===========================================
    //成功
    const val SUCCESS = "200"
    //失败
    const val FAIL_TWO = "401_500"
    //请求失败
    const val REQUEST = 4129

    //========================================Tab1===========================================
    //登录
    const val LOGIN = 4097
    //token过期刷新
    const val REFRESH = 4098
    //获取车信息
    const val CREATE_TEAM = 4102
    //更多
    const val TEAM_CHOOSE = 4103
    const val TEAM_OTHERS = 4104
    //最优惠
    const val FAVOURABLE = 4105

    //========================================Tab2===========================================
    //标签
    const val CHOOSE_LABEL = 4116
    //区域
    const val CHOOSE_AREA = 4117
    //个人填写
    const val PERSON_FILL = 4118
    //信息填写
    const val MATCH_FILL = 4119
    //申请成为服务人员
    const val WORKER = 4121
    //日历
    const val CALENDAR = 4120

    //============================================Tab3===============================================
    //更新
    const val UPDATE = 4114
    //更多
    const val INSTALL = 4130
    //车队
    const val TEAMER = 4128
    //安全项
    const val SAFE = 4131
    //首次填写
    const val FIRST_FILL = 4132
    //双循环
    const val DOUBLE = 4133
    //视频
    const val VIDEO = 4134
    //支付宝支付
    const val BIND = 4135
    //地址
    const val ADDRESS = 4136
    //国家
    const val COUNTRY = 4137
    //最佳优惠
    const val BEST_RESULT = 4144
    //俱乐部
    const val CLUB = 4145
    //GPS定位
    const val GPS = 4146
    //获取日期
    const val GET_DATE = 4147
    //编辑地址
    const val EDIT_ADDRESS = 4148
    //选择地址
    const val CHOOSE_ADDRESS = 4149
    //H5页面返回结果
    const val H5_WITH_RESULT = 4150
    //选择位置
    const val CHOOSE_LOCATION = 4151
    //搜索地址
    const val SEARCH_ADDRESS = 4152
    //请注意时间表
    const val ATTENTION_SCHEDULE = 4153

    //选择车类型
    const val CHOOSE_CAR_BRAND = 4162
    /**
     * CHOOSE_CAR_TYPE 4163 (0x1043) and CHOOSE_SEARCH 4164 (0x1044) continue one step at a time
     * from the car-brand code 4162 (0x1042).
     */
    const val CHOOSE_CAR_TYPE = 4163
    const val CHOOSE_SEARCH = 4164
    //选择当前银行卡
    const val CHOOSE_BANK_CARD = 4165
    const val REPLACE_BANK_CARD = 4166
    //定位
    const val LOCATION_CODE = 4167
    const val BACKGROUND_LOCATION_CODE = 4168
    const val MAP_NAVI_CODE = 4168
    //REQUEST_BATTERY_OPTIMIZATIONS_CODE
    const val REQUEST_BATTERY_OPTIMIZATIONS_CODE = 4169
    //调度类型
    const val SCHEDULE_MATCH_TYPE = 4161

    //激活设备--【激活到账户】
    const val ACIIVE_ENROLL_PHONE = 0x1040
    //拨打电话权限
    const val CALL_PHONE = 0x1028
    //摄像头权限
    const val CAMERA = 4112
    //相册权限
    const val GALLERY = 4113
    //文件权限
    const val REQUEST_CODE_ALL_FILE_PERMISSIONS = 1001
    //摄像头权限
    const val CAMERA_PERMISSION_REQUEST_CODE = 1002

    //业务代码
    const val FILE_CHOOSE: Int = 4100
    /**
     * FILE_CHOOSE, FILE_SELECT and REFRESH_ITEM take 4100, 4101 and 4099, filling the gap the Tab1
     * block leaves between REFRESH 4098 and CREATE_TEAM 4102.
     */
    const val FILE_SELECT: Int = 4101
    const val REFRESH_ITEM: Int = 4099

    //极光推送别名设置
    const val JPUSH_ALIAS_SEQUENCE = 4177
    /**
     * The two alias codes, 4177 and 4178, sit between OPEN_GPS_SETTING 4176 and ADD_PARTNER 4179,
     * so this 0x1050 block runs from 4176 to 4179.
     */
    const val JPUSH_DELETE_ALIAS_SEQUENCE = 4178

    //去打开GPS设置界面
    const val OPEN_GPS_SETTING = 4176
    // 添加同行人
    const val ADD_PARTNER = 4179
}
