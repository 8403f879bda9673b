/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI), not served under this package:
 * the app's handle on the WeChat app. See WXAPIFactory for how this stand-in behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
