/*
 * Serializable holder for a token response and its status fields, each defaulting to an empty
 * string.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class LoginCodeBean : Serializable {
    var access_token: String = ""
    var refresh_token: String = ""
    var scope: String = ""
    var token_type: String = ""
    var expires_in: String = ""
    var code: String = ""
    var msg: String = ""
    var success: String = ""
}
