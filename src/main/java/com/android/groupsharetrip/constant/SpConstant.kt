/*
 * Holds the key names for values kept in the sp store, such as tokens, login state, user data,
 * search history and first-run flags. A stored value is found only by its exact key string, so
 * renaming a value here leaves anything saved under the old string unread on an installed device,
 * which also resets flags such as IS_FIRST_LAUNCH.
 */
package com.android.groupsharetrip.constant

/**
 * sp相关key
 */
object SpConstant {
    const val DEVICE_ID = "deviceId"
    const val LOAD_CITY_INFO = "Load_City_Info"
    /**
     * ACCESS_TOKEN, REFRESH_TOKEN and TOKEN_TYPE name three separate entries, so saving a new
     * token set means writing each key.
     */
    const val ACCESS_TOKEN = "accessToken"
    const val REFRESH_TOKEN = "refreshToken"
    //判断是不是初次使用app
    const val IS_FIRST_LAUNCH = "isFirstLaunch"
    const val IS_INSTALLED = "isInstalled"
    const val TOKEN_TYPE = "tokenType"
    const val IS_LOGIN = "isLogin"
    //页面登录密码
    const val USER_LOGIN_PWD = "userLoginPwd"
    /**
     * My_ACCOUNT stores under "Account" with a capital A, and USER_LOGIN_PHONE and USER_PHONE are
     * distinct keys from it and from each other.
     */
    const val My_ACCOUNT = "Account"
    const val USER_CHECK_INVALID = "userCheckInvalid"
    const val LOCAL_ADDRESS = "localAddress"
    //微信code
    const val WeChatCode = "WeChatCode"
    const val ADVERTISE_CACHE = "advertiseCache"
    /**
     * 搜索历史地址
     */
    const val HISTORY_SELECT_ADDRESS = "historySelectAddress"
    /**
     * 搜索历史城市
     */
    const val HISTORY_SELECT_CITIES = "historySelectCities"

    /**
     * 所有地址
     */
    const val ALL_LOCAL_ADDRESS = "allLocalAddress"

    /**
     * 初次启动行程
     */
    const val FIRST_START_TRIP = "firstStartTrip"
    /**
     * 新手指南是否展示过
     */
    const val GUIDE_SHOWED = "guideShowed1"

    /**
     * 用户信息
     */
    const val USER_DATA = "userData"

    /**
     * 用户Id
     */
    const val USER_ID = "userId"

    /**
     * 用户的手机号
     */
    const val USER_PHONE = "userPhone"

    const val HOME_SEX = "home_sex"

    /**
     * 推送token
     */
    const val PUSH_TOKEN = "pushToken"

    /**
     * 用户登录账户
     */
    const val USER_LOGIN_PHONE = "userLoginPhone"

    /**
     * 操作引导
     */
    const val PLAYER_GUIDE_SHOWED = "playerGuideShowed"

    /**
     * 历史搜索地址
     */
    const val USER_SEARCH_HISTORY = "user_search_history"
    /**
     * 是否首次录制规范视频
     */
    const val IS_FIRST_RECORD = "isFirstRecord"

    const val IS_APPLY_AGREE =  "isApplyAgree"

    const val JPUSH_ALIAS_BANDING = "JPushAliasBanding"

    /**用于获取当前定位城市,不需要存储到本地*/
    const val CURRENT_LOCATION_INFO =  "currentLocationInfo"

    //路径规划起点
    const val PATH_PLAN_START = "path_plan_start"
    //路径规划终点
    const val PATH_PLAN_END = "path_plan_end"

    const val FIRST_TRIP_PERMISSION_SETTING = "firstTripPermissionSetting"
}
