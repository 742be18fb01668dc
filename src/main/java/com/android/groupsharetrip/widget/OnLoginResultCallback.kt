/*
 * Declares a one-method login callback; because it extends Serializable, an implementation can
 * travel as a serializable extra.
 */
package com.android.groupsharetrip.widget

import java.io.Serializable

// 定义一个接口
interface OnLoginResultCallback : Serializable {
    fun onLogin()

}
