// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves. WeChat is a
// sign-in and payment service and an app on the phone, and is not rebuilt: this API asks the
// PackageManager whether the WeChat app is installed, and answers every request as WeChat does
// when its user backs out, by starting this app's wxapi entry activity with a "user cancelled"
// reply. It never signs anyone in and never pays.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String KIND = "wx_kind", ERR_CODE = "wx_err_code";
    private static final String LOGIN = "login", SHARE = "share", PAY = "pay";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                boolean pay = req instanceof PayReq;
                Intent reply = new Intent().setClassName(context, context.getPackageName()
                        + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
                reply.putExtra(KIND, pay ? PAY : req instanceof SendAuth.Req ? LOGIN : SHARE);
                reply.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                context.startActivity(reply);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent.getStringExtra(KIND);
                BaseResp resp;
                if (LOGIN.equals(kind)) {
                    resp = new SendAuth.Resp();
                } else if (SHARE.equals(kind)) {
                    resp = new SendMessageToWX.Resp();
                } else if (PAY.equals(kind)) {
                    resp = new PayResp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
