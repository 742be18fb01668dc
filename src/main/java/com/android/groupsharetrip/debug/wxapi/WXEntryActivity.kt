/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the shared API object,
 * which then calls onReq or onResp on this activity. After a successful login, onResp stores the
 * returned auth code in preferences, posts it on the event bus under WX_CODE and finishes the
 * activity. Every outcome is only logged.
 */
package com.android.groupsharetrip.debug.wxapi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.groupsharetrip.base.TripApplication
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import com.blankj.utilcode.util.SPUtils

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If iwxapi is null, nothing is dispatched and neither callback runs.
        TripApplication.iwxapi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        ELog.i("WXEntryActivity", "BaseReq")
    }

    override fun onResp(resp: BaseResp) {
        // Default message chosen from the error code; it is overwritten below only for successful
        // auth or share responses.
        var result: String = when (resp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> "操作取消"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "请求被拒绝"
            else -> "未知错误"
        }

        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp objects.
                val code = (resp as SendAuth.Resp).code
                SPUtils.getInstance().put("WeChatCode", code)
                EventBusUtil.post(hashMapOf("WX_CODE" to code))
                finish()
                result = "登录成功"
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = "分享成功"
            }
        }
        ELog.i("WXEntryActivity", result)
    }
}
