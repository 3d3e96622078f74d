// Stand-in for the old WeChat SDK's request base type; see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
