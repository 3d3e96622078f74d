/*
 * Calls MainActivity's WeChat methods as Unity would and follows each reply through the wxapi
 * entry activities to UnityPlayer.UnitySendMessage. Each message is read back from the log tag
 * "Unity" in the form "GameObject.Method: message". WXAPIFactory answers every request by starting
 * an entry activity with errCode -2 (ERR_USER_CANCEL), so answer() builds that activity from the
 * started intent to let the reply arrive. The second test installs a package named com.tencent.mm,
 * so the install checks return true, then hands the entry activity a successful login.
 */
package com.minevo.Fingersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minevo.Fingersonic.wxapi.WXEntryActivity;
import com.minevo.Fingersonic.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void wechatRepliesReachUnityAtTheCallbackNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.WechatInit("wx-app");
        // Robolectric's package manager has no com.tencent.mm here, so getPackageInfo throws and
        // the check is false.
        assertFalse(main.IsWechatInstalled());

        main.LoginWechat("wx-app", "state-1", "Login", "OnLogin");
        // A login reply goes to WXEntryActivity, and a cancelled SendAuth reply sends its errCode,
        // so Unity gets "-2".
        answer(main, WXEntryActivity.class);
        assertEquals("Login.OnLogin: -2", lastUnityMessage());

        main.WXShareText(0, "text", "Text", "OnText");
        answer(main, WXEntryActivity.class);
        assertEquals("Text.OnText: -2", lastUnityMessage());
        main.WXShareImage(1, new byte[] {1}, new byte[0], "Image", "OnImage");
        answer(main, WXEntryActivity.class);
        assertEquals("Image.OnImage: -2", lastUnityMessage());
        main.WXShareWebPage(0, "https://example.org", "title", "desc", new byte[0], "Page", "OnPage");
        answer(main, WXEntryActivity.class);
        assertEquals("Page.OnPage: -2", lastUnityMessage());

        // A PayReq is routed to WXPayEntryActivity, whose own static callback fields hold Pay and
        // OnPay.
        main.WeChatPayReq("wx-app", "partner", "prepay", "nonce", "1", "sign", "Pay", "OnPay");
        answer(main, WXPayEntryActivity.class);
        assertEquals("Pay.OnPay: -2", lastUnityMessage());
    }

    @Test
    public void installedWechatAndSucceededLoginReachUnity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding the package to the shadow PackageManager makes getPackageInfo succeed instead of
        // throwing NameNotFoundException.
        shadowOf(main.getPackageManager()).installPackage(wechat);
        main.WechatInit("wx-app");
        assertTrue(main.IsWechatInstalled());
        assertTrue(main.IsWechatAppSupportAPI());

        main.LoginWechat("wx-app", "state-1", "Login", "OnLogin");
        WXEntryActivity entry = (WXEntryActivity) answer(main, WXEntryActivity.class);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code";
        // The entry activity already sent "-2" while it was created. This direct call sends a
        // SendAuth.Resp with errCode 0, which makes onResp send the code instead, so it becomes
        // the last message.
        entry.onResp(ok);
        assertEquals("Login.OnLogin: auth-code", lastUnityMessage());
    }

    /** Starts the entry activity with the Intent that WeChat sent, as Android would. */
    private static Activity answer(Activity main, Class<? extends Activity> entry) {
        Intent reply = shadowOf(main).getNextStartedActivity();
        assertEquals(entry.getName(), reply.getComponent().getClassName());
        // The activity is built with the reply intent, so getIntent() in onCreate carries the
        // wx_kind and wx_err_code extras that handleIntent reads.
        return Robolectric.buildActivity(entry, reply).setup().get();
    }

    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }
}
