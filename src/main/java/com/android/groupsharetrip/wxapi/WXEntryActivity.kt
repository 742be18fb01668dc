/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate hands the launching intent to
 * the shared iwxapi instance, which dispatches back to onReq or onResp on this object. onResp
 * turns the result code and command type into a status text, logs it and closes the activity. A
 * successful login also passes its auth code to the rest of the app.
 */
package com.android.groupsharetrip.wxapi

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

        // If iwxapi is null, nothing is dispatched, and neither callback runs.
        TripApplication.iwxapi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        ELog.i("WXEntryActivity", "BaseReq")
    }

    override fun onResp(resp: BaseResp) {
        // Only ERR_OK is checked for a command type; any other code besides cancel and denial
        // falls to the generic failure text.
        val result = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                when (resp.type) {
                    ConstantsAPI.COMMAND_SENDAUTH -> {
                        // A successful auth reply is a SendAuth.Resp. Its code is saved under
                        // WeChatCode and posted as a WX_CODE map so subscribers can finish the
                        // login.
                        val weChatCode = (resp as SendAuth.Resp).code
                        SPUtils.getInstance().put("WeChatCode", weChatCode)
                        EventBusUtil.post(hashMapOf("WX_CODE" to weChatCode))
                        "登录成功"
                    }
                    ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> "分享成功"

                    else -> "未知错误"
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> "操作取消"

            BaseResp.ErrCode.ERR_AUTH_DENIED -> "请求被拒绝"

            else -> "未知错误"
        }

        ELog.i("WXEntryActivity", result)
        // Every answer (login, share, cancel, denial) closes this blank screen.
        finish()
    }
}
