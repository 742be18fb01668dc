/*
 * Holds the key strings for putting values into intents and reading them back, so the sending and
 * receiving screens agree on one name. A value put under a key can only be read with the identical
 * string, so both sides should use the constant rather than a typed copy. Every key string here is
 * distinct, so no two extras on one intent overwrite each other through these constants.
 */
package com.android.groupsharetrip.constant

/**
 * intent使用的key
 */
object KeyConstant {
    //token
    const val TOKEN = "token"
    const val PHONE = "phone"
    const val NAME = "name"
    const val PASSWORD = "password"
    const val POSITION = "position"
    const val ACCOUNT = "account"
    const val TIME = "time"
    const val CODE = "code"
    /**
     * The value is "Id" with a capital I, so a read under "id" finds nothing.
     */
    const val ID = "Id"
    const val ORDER_NUM = "orderNum"
    const val RESULT = "result"
    const val ACCOUNT_DATA = "accountData"
    const val APPEAL_DATA = "appealData"
    const val USER_DATA = "userData"
    const val TYPE = "type"
    const val TYPE_B = "type_b"
    const val DATA = "data"
    const val LOGO = "logo"
    const val WX_CODE = "WX_CODE"
    const val BEAN_NUM = "beaNum"
    const val IS_LOGIN = "isLogin"
    const val DISTANCE = "distance"
    const val MAP_ADDRESS = "mapAddress"
    const val MAP_ADDRESS_TITLE = "mapAddressTitle"
    const val MAP_LONGITUDE = "mapLongitude"
    const val MAP_LATITUDE = "mapLatitude"
    const val WEB_TITLE = "webTitle"
    const val WEB_URL = "webUrl"
    const val STYLE = "style"
    const val START_TRIP = "start_trip"
    const val REPORTING = "reporting"
    const val START_TRIP_TIME = "start_trip_time"
    const val SIGN_START_TRIP = "sign_start_trip_current_location_info"
    const val ACTUAL_START_POINT = "Route-StartTrip-ActualStart"
    const val ACTUAL_END_POINT = "Route-StartTrip-ActualEnd"
    //视频录制
    const val KEY_PARAM_VIDEO_RATIO = "key_param_video_ratio"
    /**
     * Some values here differ from their names, such as KEY_PARAM_CONFIG "project_json_path" and
     * KEY_PARAM_DESCRIBE "svideo_thumbnail"; search by the string when tracing where an extra is
     * read.
     */
    const val KEY_PARAM_CONFIG = "project_json_path"
    const val KEY_PARAM_VIDEO_PATH = "key_param_video_path"
    const val KEY_PARAM_DESCRIBE = "svideo_thumbnail"
    const val KEY_PARAM_VIDEO_PARAM = "videoParam"
    const val VIDEO_ID = "videoId"
    /**
     * 返回home界面true
     */
    const val BACK_TO_HOME = "backToHome"
    /**
     * 是否需要登录
     */
    const val NEED_LOGIN = "needLogin"
    /**
     * 用户id
     */
    const val USER_ID = "userId"
    /**
     * 0是出发地，1是目的地
     */
    const val JUMP_SEARCH_START = 0
    const val JUMP_SEARCH_END = 1
    const val JUMP_SEARCH_START_SIGN = "jump_search_start_sign"
    const val JUMP_SEARCH_END_SIGN = "jump_search_end_sign"
    /**
     * 是否需要分享
     */
    const val NEED_SHARE: String = "needShare"
    const val PARTNER_LIST: String = "PARTNER_LIST"
    /**
     * 公司id
     */
    const val ENTERPRISE_ID = "ENTERPRISE_ID"
    /**
     * 是否隐藏标题
     */
    const val NEED_HIDE_TITLE: String = "needHideTitle"
}
