/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), not served under this
 * package: receives what IWXAPI.handleIntent finds in an Intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
