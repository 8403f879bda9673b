/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.modelpay.PayReq), not served under this package:
 * a payment request (command type 5) with the fields the merchant's server and the app fill in.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        // 5: the command type of a payment
        return 5;
    }
}
