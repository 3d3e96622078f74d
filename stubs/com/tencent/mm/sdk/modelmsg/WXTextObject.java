// Stand-in for the old WeChat SDK's shared text; see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
