/*
 * Exposes WeChat SDK calls as public methods on the Unity player activity: an init step that
 * creates and registers the API object, then login, payment and three kinds of share request.
 * WechatInit must run before any other method, because each of them calls wxAPI, which starts out
 * null. Each request method first writes the given callback object and function names into static
 * fields of WXEntryActivity or WXPayEntryActivity, then sends through the shared wxAPI.
 */
package com.minevo.Fingersonic;

import android.os.Bundle;
import android.util.Log;

import com.minevo.Fingersonic.wxapi.WXEntryActivity;
import com.minevo.Fingersonic.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayerActivity;

//继承UnityPlayerActivity的主类，用于跟Unity的通讯
public class MainActivity extends UnityPlayerActivity {

    private String CallAliObjName;
    private String CallAliFuncName;

    private PayReq req = new PayReq();
    private IWXAPI wxAPI = null;
    public static String APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void WechatInit(String _app_id)
    {
        // Only the first call creates and registers the API; later calls, even with a different
        // id, keep the original APP_ID.
        if(wxAPI == null){
            APP_ID = _app_id;
            wxAPI = WXAPIFactory.createWXAPI(this, APP_ID);
            wxAPI.registerApp(APP_ID);
        }
    }

    public boolean IsWechatInstalled(){
        return wxAPI.isWXAppInstalled();
    }

    public boolean IsWechatAppSupportAPI()
    {
        return wxAPI.isWXAppSupportAPI();
    }

    public void LoginWechat(String _app_id, String state, String _gameObjectName, String _callbackFuncName) {
        // Registers again with the APP_ID stored by WechatInit, then sends the authorization
        // request.
        wxAPI.registerApp(APP_ID);
        Log.d("Unity", "进入登录环节");
        WXEntryActivity.GameObjectName = _gameObjectName;
        WXEntryActivity.CallBackFuncName = _callbackFuncName;

        SendAuth.Req req = new SendAuth.Req();
        // Requests the snsapi_userinfo scope and passes the caller's state through unchanged in
        // the request.
        req.scope = "snsapi_userinfo";
        req.state = state;

        wxAPI.sendReq(req);




    }

    public void WeChatPayReq(String _app_id, String mPartnerId, String mPrepayId, String noncestr, String timestamp, String sign, String _gameObjectName, String _callbackFuncName) {
        WXPayEntryActivity.GameObjectName = _gameObjectName;
        WXPayEntryActivity.CallBackFuncName = _callbackFuncName;

        // The single PayReq field is refilled on every call, so each payment overwrites the
        // previous request's values; packageValue is always the fixed string Sign=WXPay.
        req.appId = _app_id;
        req.partnerId = mPartnerId;
        req.prepayId = mPrepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;

        wxAPI.sendReq(req);

    }

    public void WXShareText(int _scene, String _shareStr, String _gameObjectName, String _callbackFuncName)
    {
        WXEntryActivity.GameObjectName = _gameObjectName;
        WXEntryActivity.CallBackFuncName = _callbackFuncName;
        WXTextObject textObj = new WXTextObject();
        textObj.text = _shareStr;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = _shareStr;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("text");
        req.message = msg;
        // _scene passes straight through as the share target chosen by the caller; the same holds
        // in the image and web page methods.
        req.scene = _scene;
        wxAPI.sendReq(req);
    }

    public void WXShareImage(int _scene, byte[] _shareImgData, byte[] _thumbData, String _gameObjectName, String _callbackFuncName)
    {
        WXEntryActivity.GameObjectName = _gameObjectName;
        WXEntryActivity.CallBackFuncName = _callbackFuncName;
        // The full image bytes go in the media object and the separate thumbnail bytes go in
        // thumbData.
        WXImageObject imgObj = new WXImageObject(_shareImgData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = _thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("img");
        req.message = msg;
        req.scene = _scene;
        wxAPI.sendReq(req);
    }

    public void WXShareWebPage(int _scene, String _url, String _title, String _desc, byte[] _thumbData, String _gameObjectName, String _callbackFuncName)
    {
        WXEntryActivity.GameObjectName = _gameObjectName;
        WXEntryActivity.CallBackFuncName = _callbackFuncName;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = _url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = _title;
        msg.description = _desc;
        msg.thumbData = _thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("webpage");
        req.message = msg;
        req.scene = _scene;
        wxAPI.sendReq(req);
    }

    static String BuildTransaction(final String type) {
        // Appends the current millisecond time to the type to form the transaction id: "img"
        // becomes "img" followed by the millisecond digits, and null gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
