/*
 * Starts payments through the Alipay and WeChat SDKs and holds the lookup tables and result
 * parsing they use. aliPay runs the blocking PayTask on a new thread, parses its raw string with
 * PayResult, checks the status against ALIPAY_RESULT and reports a boolean to OnPayListener. wxPay
 * builds a PayReq from a server prepay id, signs it with genAppSign and sends it through an
 * IWXAPI. The app id, partner id and API key are read from app metadata on first use and cached in
 * WXPayConstants' static fields, which every later call shares.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class PayHelper {

    public static final String PAY_SUCC = "pay_succ";
    public static String tag = "0";

    /**
     * Returns null for a flag with no entry in PAY_TYPE; e.g. getPayType(1) gives "WXPAY".
     */
    public static String getPayType(int index){
        return PAY_TYPE.payType.get(index);
    }

    /**
     * Replaces any type already stored under the same flag; the map is static, so the change is
     * seen by every later getPayType call.
     */
    public static void addPayType(int flag, String type){
        PAY_TYPE.payType.put(flag, type);
    }

    /**
     * 调用标准支付
     */
    public static void aliPay(AppCompatActivity activity, String content, PayHelper.OnPayListener payListener){
        // Passes isToast as false, so failures are reported only through the listener.
        aliPay(activity, content, false, payListener);
    }

    /**
     * 调用标准支付
     * @param content 订单内容
     * @param isToast 失败时是否Toast提示
     */
    public static void aliPay(FragmentActivity act, final String content, final boolean isToast, PayHelper.OnPayListener payListener){
        // PayTask.pay blocks until the payment screen finishes, which is why this runs on the
        // thread started below; the listener is therefore called on that background thread, not on
        // the UI thread.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(act);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(content, true);
                PayResult payResult = new PayResult(result);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                // 返回码
                final String resultStatus = payResult.getResultStatus();
                Log.d("resultStatus", resultStatus+"");
                // 判断resultStatus 为9000则代表支付成功
                final boolean isSucc = resultStatus.equals(ALIPAY_RESULT.ALIPAY_SUCCESS);
                if(!isSucc && isToast){
                    // A Toast has to be shown on the UI thread, so it is posted to the activity
                    // instead of being shown from the payment thread.
                    act.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(act, ALIPAY_RESULT.resultMap.get(resultStatus), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                // Runs right after the toast is posted, without waiting for it to appear.
                payListener.onPayFinish(isSucc);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 调用微信支付
     */
    public static void wxPay(FragmentActivity act, Map<String, Object> json){
        // The request is sent with no extData.
        wxPay(act, json, null);
    }


    /**
     * 调用微信支付
     */
    public static void wxPay(Context context, Map<String, Object> json, String extData) {

        // Read from app metadata once and kept in a static field; later calls reuse the cached
        // value, whatever Context they pass.
        if(WXPayConstants.WX_APP_ID == null)
            WXPayConstants.WX_APP_ID = UltimateService.getStringMateData(context, WXPayConstants.WX_KEY_APP_ID);
        IWXAPI api = createWXAPI(context,  WXPayConstants.WX_APP_ID);

        PayReq request = new PayReq();
        request.appId = WXPayConstants.WX_APP_ID;
        // The partner id is read from metadata as an integer and turned into its decimal string.
        if(WXPayConstants.WX_PARTNER_ID == null)
            WXPayConstants.WX_PARTNER_ID = String.valueOf(UltimateService.getIntMateData(context, WXPayConstants.WX_KEY_PARTNER_ID));
        request.partnerId = WXPayConstants.WX_PARTNER_ID;
        // String.valueOf turns a missing prepay id into the text "null" instead of failing.
        request.prepayId= String.valueOf(json.get(WXPayConstants.WX_KEY_PREPAY_ID));
        request.packageValue = "Sign=WXPay";
        request.nonceStr = genNonceStr();
        request.timeStamp = String.valueOf(genTimeStamp());
        // Entries are added in ascending key order, and genAppSign signs them in list order, so
        // reordering them changes the signature.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", request.appId));
        signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
        signParams.add(new BasicNameValuePair("package", request.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));
        request.sign = genAppSign(context, signParams);
        request.extData	= extData;

        // Registers the app id with the SDK before sending; sendReq's boolean, logged below, tells
        // whether the request was handed to WeChat.
        api.registerApp(WXPayConstants.WX_APP_ID);
        boolean isOkay = api.sendReq(request);
        Log.d("PayHelper", "IsOkay:"+isOkay+"   AppID:"+ WXPayConstants.WX_APP_ID+"   PartnerID:"+ WXPayConstants.WX_PARTNER_ID);
        UltimateLogger.d("IsOkay:"+isOkay+"   AppID:"+ WXPayConstants.WX_APP_ID+"   PartnerID:"+ WXPayConstants.WX_PARTNER_ID);
    }


    /**
     * Seconds since the epoch; e.g. 1700000000999 ms becomes 1700000000.
     */
    private static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * MD5-hashes the decimal text of a random number from 0 to 9999.
     */
    public static String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }


    /**
     * Joins each pair as name=value& in list order, appends key= and the API key, then MD5-hashes
     * and upper-cases it; e.g. appid=A and noncestr=N with key K hash "appid=A&noncestr=N&key=K".
     * The API key is loaded from metadata on the first call and cached.
     */
    public static String genAppSign(Context context, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        if(WXPayConstants.WX_API_KEY == null)
            WXPayConstants.WX_API_KEY = UltimateService.getStringMateData(context, WXPayConstants.WX_KEY_API_KEY);
        sb.append("key=");
        sb.append(WXPayConstants.WX_API_KEY);

        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        return appSign.toUpperCase();
    }

    public static IWXAPI createWXAPI(Context context, String appID){
        return WXAPIFactory.createWXAPI(context, appID);
    }




    /**
     * The static block below uses constants declared after it; they are compile-time constants, so
     * their values are already in place when it runs.
     */
    public static class PAY_TYPE{

        /**
         * Maps the int flags 0 to 3 to type names; addPayType can add or replace entries.
         */
        private final static Map<Integer, String> payType = new HashMap<>();
        static {
            payType.put(PAY_TYPE.ALIPAY, PAY_TYPE.ALIPAY_TYPE);
            payType.put(PAY_TYPE.WECHAT, PAY_TYPE.WECHAT_TYPE);
            payType.put(PAY_TYPE.DELIVERY, PAY_TYPE.DELIVERY_TYPE);
            payType.put(PAY_TYPE.WALLET, PAY_TYPE.WALLET_TYPE);
        }

        public final static String ALIPAY_TYPE = "ALIPAY";
        public final static String WECHAT_TYPE = "WXPAY";
        public final static String DELIVERY_TYPE = "OUTLINEPAY";
        public final static String WALLET_TYPE = "WALLETPAY";

        public final static int ALIPAY = 0x0;
        public final static int WECHAT = 0x1;
        public final static int DELIVERY = 0x2;
        public final static int WALLET = 0x3;


    }

    public static class ALIPAY_RESULT{

        /**
         * Maps Alipay result status codes to the messages shown in the failure toast; a code not
         * listed yields null.
         */
        public final static Map<String, String> resultMap = new HashMap<>();

        static {
            resultMap.put(ALIPAY_RESULT.ALIPAY_SUCCESS, "支付成功");
            resultMap.put("8000", "支付结果确认中");
            resultMap.put("4000", "订单支付失败");
            resultMap.put("4001", "数据格式不正确");
            resultMap.put("5000", "重复请求");
            resultMap.put("6001", "用户中途取消支付操作");
            resultMap.put("6002", "网络链接异常");
        }

        public final static String ALIPAY_SUCCESS = "9000";
    }

    /**
     * Parses a raw result made of ;-separated key={value} segments; a null or empty input leaves
     * all three fields null.
     */
    public static final class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult))
                return;
            UltimateLogger.d("支付结果:"+rawResult);
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Takes the text between the first key={ and the last }; e.g. "memo={ok}" has a prefix of
         * length 6 and its last } at index 7, giving "ok".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        /**
         * @see ALIPAY_RESULT
         */
        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }

    public static class WXPayConstants{

        public final static String WX_KEY_APP_ID = "wx_appID";
        public final static String WX_KEY_API_KEY = "wx_apiKey";
        public final static String WX_KEY_PARTNER_ID = "wx_partnerId";
        public final static String WX_KEY_PREPAY_ID = "prepayid";
        public final static String WX_KEY_NONCE_STR = "nonceStr";
        public final static String WX_KEY_TIME_STAMP = "timeStamp";
        public final static String WX_KEY_SIGN = "sign";

        private static String WX_APP_ID;
        private static String WX_API_KEY;
        private static String WX_PARTNER_ID;



        /**
         * Returns the cached values, each null until the call that loads it has run: wxPay for the
         * app and partner ids, genAppSign for the API key.
         */
        public static Map<String, String> getWXPayParams(){
            Map<String, String> data = new HashMap<>();
            data.put(WX_KEY_API_KEY, WX_API_KEY);
            data.put(WX_KEY_APP_ID, WX_APP_ID);
            data.put(WX_KEY_PARTNER_ID, WX_PARTNER_ID);
            return data;
        }


    }

    /**
     * 支付监听器
     */
    public interface OnPayListener{
        void onPayFinish(boolean isSuccess);
    }
}
