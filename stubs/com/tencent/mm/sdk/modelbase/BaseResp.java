/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseResp), not served under this package:
 * the answer to a request, carrying the request's command type, an error code (0 success, -2 user cancelled)
 * and an error text. Only IWXAPI.handleIntent makes one, from a test's own Intent.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;

    private final int mType;

    public BaseResp(int type) {
        this.mType = type;
    }

    /** The command type of the request this answers, e.g. 5 for a payment. */
    public int getType() {
        return mType;
    }
}
