/*
 * Serializable generic entry pairing a name and letter with optional data.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

/**
 * 选择拼音的map数据
 */
class ChoosePinYinDataBean<T> : Serializable {
    var name: String = ""
    var letter: String = ""
    var data: T? = null
}
