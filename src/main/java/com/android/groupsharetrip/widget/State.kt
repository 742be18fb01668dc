/*
 * Six fixed states: loading, success, fail, empty, login timeout, not logged in.
 */
package com.android.groupsharetrip.widget

enum class State {
    LOADING, SUCCESS, FAIL, EMPTY, LOGIN_TIME_OUT, UN_LOGIN
}
