// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory): the WeChat app and its
// sign-in service aren't here, so the stand-in plays them: it counts as installed, and a sign-in request
// (SendAuth.Req) is answered at once, as the app would answer, by starting the caller's
// <package>.wxapi.WXEntryActivity with a granted SendAuth.Resp (an auth code: the signed-in WeChat user, from the setting
// `stub.wechatUser` (default "wxuser"), a dot and 32 random hex digits,
// and the request's state), which handleIntent hands to the activity's onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type", ERR = "_wxapi_baseresp_errcode",
            TRANSACTION = "_wxapi_baseresp_transaction", CODE = "_wxapi_sendauth_resp_token", STATE = "_wxapi_sendauth_resp_state";
    private static final String WECHAT_USER = System.getProperty("stub.wechatUser", "wxuser");

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) return false;
                Intent answer = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                        .putExtra(ERR, BaseResp.ErrCode.ERR_OK)
                        .putExtra(TRANSACTION, req.transaction)
                        .putExtra(CODE, WECHAT_USER + "." + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(STATE, ((SendAuth.Req) req).state);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(ERR, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                resp.code = intent.getStringExtra(CODE);
                resp.state = intent.getStringExtra(STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
