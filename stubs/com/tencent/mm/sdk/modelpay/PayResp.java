// Stand-in for the old WeChat SDK's pay reply; see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
