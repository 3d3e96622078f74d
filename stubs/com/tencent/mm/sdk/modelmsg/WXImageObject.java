// Stand-in for the old WeChat SDK's shared image; see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
