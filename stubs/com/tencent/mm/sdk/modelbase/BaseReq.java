/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseReq), not served under this package:
 * a request to the WeChat app; each kind of request names its command type.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The command type of the request, e.g. 5 for a payment. */
    public abstract int getType();
}
