/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), not served under this package.
 * There is no WeChat app here, so payments stay unpaid:
 * - registerApp records the app id; sendReq records the request (getLastRequest) and returns whether an app id is
 *   registered; nothing ever answers by itself.
 * - handleIntent delivers to the handler's onResp only a response put into the Intent's extras by the caller
 *   (a test's own Intent) and returns false when the Intent holds none:
 *     EXTRA_COMMAND_TYPE (int, required: the command type, 5 for a payment),
 *     EXTRA_ERR_CODE (int, default 0: 0 success, -2 user cancelled, other values failure),
 *     EXTRA_ERR_STR (String, optional).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private static volatile BaseReq sLastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api();
    }

    /** The last request any IWXAPI sent, or null. */
    public static BaseReq getLastRequest() {
        return sLastRequest;
    }

    private static final class Api implements IWXAPI {

        private String mRegisteredAppId;

        @Override
        public boolean registerApp(String appId) {
            mRegisteredAppId = appId;
            return !TextUtils.isEmpty(appId);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sLastRequest = req;
            return !TextUtils.isEmpty(mRegisteredAppId);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
