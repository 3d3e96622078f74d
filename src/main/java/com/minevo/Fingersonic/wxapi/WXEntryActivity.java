package com.minevo.Fingersonic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minevo.Fingersonic.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 * WeChat starts this activity with its reply to a login or a share, and the reply is handed on to
 * the Unity object that MainActivity named.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static String GameObjectName;
    public static String CallBackFuncName;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MainActivity.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /** A login that succeeded sends its auth code; every other reply sends its errCode. */
    @Override
    public void onResp(BaseResp resp) {
        String message = resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                ? ((SendAuth.Resp) resp).code
                : String.valueOf(resp.errCode);
        UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, message);
        finish();
    }
}
