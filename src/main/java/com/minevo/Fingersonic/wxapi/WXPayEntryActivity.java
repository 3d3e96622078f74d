package com.minevo.Fingersonic.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

/**
 * WeChat starts this activity with its reply to a payment. Its own callback fields hide
 * WXEntryActivity's, so a pay call and a login or share call keep separate Unity targets.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    public static String GameObjectName;
    public static String CallBackFuncName;

    @Override
    public void onResp(BaseResp resp) {
        UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, String.valueOf(resp.errCode));
        finish();
    }
}
