package com.solmeza.flyinghorse.v3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.CompareVersion;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.ActivityCollector;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.activity.H5Activity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;
import com.solmeza.flyinghorse.v3.activity.order.IntegralRechargeFragment;
import com.solmeza.flyinghorse.v3.activity.order.OrderConfirmFragment;
import com.solmeza.flyinghorse.v3.activity.order.OrderEvaluateActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderEvaluateFragment;
import com.solmeza.flyinghorse.v3.activity.order.OrderListFragment;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardBindActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardBindFragment;
import com.solmeza.flyinghorse.v3.activity.person.MineCardFlowActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.DetailFragment;
import com.solmeza.flyinghorse.v3.activity.ticket.TicketsActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one host activity and one of two web view types, chosen by the constructor used; it is
 * also the listener for its own token-check request.
 */
public class JavaScriptInterface implements MultiPartStringRequest.RequestListener {

    /**
     * Host activity used to start screens, finish itself and run UI work; adgo's branches test its
     * runtime class, and the fragment it shows, to decide whether an action applies.
     */
    FragmentActivity context;

    public WebView mWebView;
    /**
     * Set only by the first constructor; sendToWebView checks it before mWebView.
     */
    public com.tencent.smtt.sdk.WebView webView;

    public JavaScriptInterface(FragmentActivity context, com.tencent.smtt.sdk.WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public JavaScriptInterface(FragmentActivity context, WebView mWebView) {
        this.context = context;
        this.mWebView = mWebView;
    }

    /**
     * Entry point exposed to page script. Calls arrive on a bridge thread rather than the UI
     * thread, which is why replies and view updates go through runOnUiThread. Example:
     * {"code":200,"action":"getToken","msgid":"7"} yields a reply with code 200, the stored token,
     * both safe-area heights and msgid 7.
     */
    @JavascriptInterface
    public void adgo(String message) {

        // message 为json{}
        int code;
        // Starts empty, so a parse failure or a message without schema skips the navigation block
        // after the try.
        String schema = "";

        try {

            final JSONObject json = new JSONObject(message);

            // optInt returns 0 when code is missing or not numeric, so such a message runs neither
            // the 401 nor the 200 branch, but its schema is still read.
            code = json.optInt("code");
            // Execution does not return here; a schema in the same message is still handled below
            // after the host is finished.
            if (401 == code) {// 401 token失效
                Intent intentSub = new Intent(context, LoginActivity.class);
                context.startActivity(intentSub);
                context.finish();
            }
            /* 信息参数 start */
            if (200 == code) {
                // Null when the message has no data object; only nativeStorageSet,
                // nativeStorageGet and goPay read it.
                final JSONObject data = json.optJSONObject("data");
                // Reply object for the branches that answer the page; each such branch fills it
                // and hands it to sendToWebView, which adds apiHost.
                final JSONObject result = new JSONObject();
                // optString gives an empty string for a missing action, which matches no case, so
                // nothing runs.
                switch (json.optString("action")) {
                    case "getToken"://获取token
                        try {
                            result.put("code", code);
                            result.put("token", getToken());
                            // The same heights are sent as safearea_top and safearea_bottom here,
                            // but as top and bottom in getSafeArea, so the page must read the key
                            // names that match the action it sent.
                            result.put("safearea_top", BaseApplication.getInstance().statusBarHeight);
                            result.put("safearea_bottom", BaseApplication.getInstance().navBarHeight);
                            result.put("msgid", json.optString("msgid"));//作为通讯标识符
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendToWebView(result);
                        break;
                    case "getSafeArea":// 获取手机顶部底部安全距离
                        try {
                            result.put("code", code);
                            result.put("token", getToken());
                            result.put("top", BaseApplication.getInstance().statusBarHeight);
                            result.put("bottom", BaseApplication.getInstance().navBarHeight);
                            result.put("msgid", json.optString("msgid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendToWebView(result);
                        break;
                    case "callPhone":  //打电话
                        String phone = json.optString("phone");
                        // An empty phone does nothing; ACTION_DIAL only opens the dialer with the
                        // number filled in and does not place the call.
                        if (!TextUtils.isEmpty(phone)) {
                            Intent intent_phone = new Intent(Intent.ACTION_DIAL);
                            intent_phone.setData(Uri.parse("tel:" + phone));
                            context.startActivity(intent_phone);
                        }
                        break;
                    case "loginSuccess"://登陆成功 记住帐号和 token
                        String token = json.optString("token");
                        String passwd = json.optString("passwd", "");
                        String phone_ = json.optString("phone", "");
                        // Account and password are stored only when both are given. The password
                        // is saved as empty unless the b_save_pwd flag in user_info parses to
                        // true: a stored "true" keeps it, and a null value becomes the text null,
                        // which parses to false.
                        if (!TextUtils.isEmpty(passwd)
                                && !TextUtils.isEmpty(phone_)) {
                            boolean savePwd = Boolean.parseBoolean(String.valueOf(getPreference("user_info", new String[]{"b_save_pwd"}).get("b_save_pwd")));
                            editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{savePwd ? passwd : "", phone_});
                        }
                        // Token and login flag are written even when the credentials were skipped;
                        // the token is empty if the message carried none.
                        editPreference("app_info", new String[]{"s_token"}, new Object[]{token});
                        editPreference("app_info", new String[]{"is_login"}, new Object[]{"1"});
                        break;
                    case "checkToken"://验证token
                        checkToken();
                        break;
                    case "shopnum":
                        // A missing shopnum counts as 0, which hides the badge in setCartNum.
                        int shopnum = json.optInt("shopnum", 0);
                        setCartNum(shopnum);
                        break;
                    case "nativeStorageSet":// 传值给app
                        String key = data.optString("key");
                        // Key "city" stores the value in preference file city under entry s_city;
                        // nativeStorageGet rebuilds the same file and entry names, so the two
                        // actions round-trip.
                        String s_key = new StringBuffer().append("s_").append(key).toString();
                        String value = data.optString("value");
                        editPreference(key, new String[]{s_key}, new Object[]{value});

                        try {
                            // The reply code is 1, not the incoming 200.
                            result.put("code", 1);
                            result.put("msgid", json.optString("msgid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendToWebView(result);
                        break;
                    case "nativeStorageGet":// 获取h5传递值
                        String key_ = data.optString("key");
                        String s_key_ = new StringBuffer().append("s_").append(key_).toString();
                        // Reads back the same file and s_-prefixed entry that nativeStorageSet
                        // writes, cast to String.
                        String value_ = (String) UltimatePreferenceHelper.get(key_, new String[]{s_key_}).get(s_key_);

                        try {
                            result.put("code", 1);
                            result.put("msgid", json.optString("msgid"));
                            result.put("data", value_);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendToWebView(result);
                        break;
                    case "btnAction"://H5跳app页面
                        String biz_order_id = json.optString("biz_order_id");
                        String name = json.optString("name");
                        // Matched against fixed button labels sent by the page; an unknown label
                        // does nothing.
                        switch (name) {
                            case "绑定实体卡":
                                Intent intentCard = new Intent(context, MineCardBindActivity.class);
                                context.startActivity(intentCard);
                                break;
                            case "我的订单-取消":
                                // Order actions run only when the host shows an OrderListFragment;
                                // the msgid is passed so the fragment can answer the page later.
                                if (context instanceof H5FragmentActivity) {
                                    if (((H5FragmentActivity) context).h5Fragment instanceof OrderListFragment) {
                                        ((H5FragmentActivity) context).h5Fragment.orderCancel(biz_order_id, json.optString("msgid"));
                                    }
                                }
                                break;
                            case "我的订单-付款":
                                if (context instanceof H5FragmentActivity) {
                                    if (((H5FragmentActivity) context).h5Fragment instanceof OrderListFragment) {
                                        ((H5FragmentActivity) context).h5Fragment.orderPay(biz_order_id, json.optString("msgid"));
                                    }
                                }
                                break;
                            case "我的订单-删除":
                                if (context instanceof H5FragmentActivity) {
                                    if (((H5FragmentActivity) context).h5Fragment instanceof OrderListFragment) {
                                        ((H5FragmentActivity) context).h5Fragment.orderDel(biz_order_id, json.optString("msgid"));
                                    }
                                }
                                break;
                            case "我的订单-评价":
                                if (context instanceof H5FragmentActivity) {
                                    Intent intent = new Intent(context, OrderEvaluateActivity.class);
                                    intent.putExtra("biz_order_id", biz_order_id);
                                    intent.putExtra("activity_msg_id", json.optString("msgid"));
                                    // Evaluation opens its own activity for a result;
                                    // activity_msg_id carries the msgid so the result can be tied
                                    // back to the page call.
                                    context.startActivityForResult(intent, OrderEvaluateActivity.REQUEST_CODE);
                                }
                                break;
                            case "继续购物":
                                // Finishes each collected activity except index 0, those already
                                // finishing and any MainActivity, then opens the ticket list and
                                // finishes the host.
                                for (int i = 0; i < ActivityCollector.activities.size(); i++) {
                                    FragmentActivity activity = ActivityCollector.activities.get(i);
                                    if (0 != i && !activity.isFinishing() && !(activity instanceof MainActivity)) {
                                        activity.finish();
                                    }
                                }
                                Intent intent = new Intent(context, TicketsActivity.class);
                                context.startActivity(intent);
                                context.finish();
                                break;
                            case "提交评价":
                                JSONObject params = json.optJSONObject("params");
                                if (context instanceof H5FragmentActivity) {
                                    if (((H5FragmentActivity) context).h5Fragment instanceof OrderEvaluateFragment) {
                                        ((OrderEvaluateFragment) ((H5FragmentActivity) context).h5Fragment).orderEvaluate(params);
                                    }
                                }
                                break;
                            case "消费记录":
                                String card_voucher_id = json.optString("card_voucher_id");
                                Intent intentMineCard = new Intent(context, MineCardFlowActivity.class);
                                intentMineCard.putExtra("card_voucher_id", card_voucher_id);
                                context.startActivity(intentMineCard);
                                break;
                            case "返回":
                                context.finish();
                                break;
                            case "隐私协议":
                                // Debug builds switch to the test root. Math.random() is appended
                                // as the query, giving root + PRIVACY + "?0.4213" or similar, so
                                // each open requests a distinct URL.
                                String root = Cons.URL.OFFICIAL_;
                                if (CommonTool.isDebugVersion(context)) {
                                    root = Cons.URL.TEST_;
                                }
                                String url = new StringBuffer(root).append(Cons.URL.PRIVACY).append("?").append(Math.random()).toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("title", "隐私协议");
                                Intent intent2 = new Intent(context, AdActivity.class);
                                intent2.putExtras(bundle);
                                context.startActivity(intent2);
                                break;
                        }
                        break;
                    case "goPay":// 支付
                        JSONObject order_info = data.optJSONObject("order_info");
                        String pay_info = data.optString("pay_info", "");
                        String biz_order_id1 = order_info.optString("biz_order_id");
                        String afterPaySuccess = data.optString("afterPaySuccess");
                        double need_pay = data.optDouble("need_pay", 0);
                        int is_pay = data.optInt("is_pay", 0);
                        // Payment counts as done when nothing is owed or is_pay is 1; need_pay 0
                        // with is_pay 0 still goes to the success screen, and break skips the
                        // fragment payment call.
                        if (0 == need_pay || 1 == is_pay) {// 支付完成
                            Intent intent = new Intent(context, OrderPaySuccessActivity.class);
                            intent.putExtra("biz_order_id", biz_order_id1);
                            context.startActivity(intent);
                            break;
                        }
                        // Only order-confirm and integral-recharge fragments take the payment;
                        // afterPaySuccess is passed on unchanged for them to use once paid.
                        if (context instanceof H5FragmentActivity) {
                            if (((H5FragmentActivity) context).h5Fragment instanceof OrderConfirmFragment
                                    || ((H5FragmentActivity) context).h5Fragment instanceof IntegralRechargeFragment) {
                                ((H5FragmentActivity) context).h5Fragment.orderConfirmPay(order_info, pay_info, afterPaySuccess);
                            }
                        }
                        break;
                    case "pickimage":// 上传图片
                        // Image picking works only on an evaluation page; msgid and the requested
                        // width go to the fragment, which answers the page itself.
                        if (context instanceof H5FragmentActivity) {
                            if (((H5FragmentActivity) context).h5Fragment instanceof OrderEvaluateFragment) {
                                ((OrderEvaluateFragment) ((H5FragmentActivity) context).h5Fragment).orderEvaluateImg(json.optString("msgid"), json.optString("width"));
                            }
                        }
                        break;
                    case "scanQR":// 调用摄像头扫码
                        if (context instanceof H5FragmentActivity) {
                            if (((H5FragmentActivity) context).h5Fragment instanceof MineCardBindFragment) {
                                // The capture screen gets the msgid and type 1 as extras; the
                                // fragment starts it through its permission check rather than this
                                // class starting it directly.
                                String msgidCamera = json.optString("msgid");
                                Intent intent = new Intent(context, CaptureActivity.class);
                                intent.putExtra("s_msgid", msgidCamera);
                                intent.putExtra("i_type", 1);
                                ((MineCardBindFragment) ((H5FragmentActivity) context).h5Fragment).cameraPermission(intent);
                            }
                        }
                        break;
                }
            }
            /* 信息参数 end */

            // 跳转参数
            if (json.has("schema")) {
                // Read inside the try, so an earlier parse error leaves schema empty and no
                // navigation happens.
                schema = json.getString("schema");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Navigation runs after any action, so one message can both act and move to another
        // screen.
        if (!TextUtils.isEmpty(schema)) {
            // exit finishes the host and returns before any other routing.
            if (schema.equals("exit")) {// H5 off 关闭当前页面
                context.finish();
                return;
            }
            // contains, not startsWith, so the push marker anywhere in the string selects this
            // branch; only the privacy page is handled here, and every other push schema goes to
            // ArouterUriKey.Go.
            if (schema.contains("FeiMa://push")) {
                Bundle bundle = null;
                Intent intent = new Intent();
                switch (schema) {
                    case "FeiMa://push/PrivacyLicenseViewController":
                        bundle = new Bundle();
                        String root = Cons.URL.OFFICIAL_;
                        if (CommonTool.isDebugVersion(context)) {
                            root = Cons.URL.TEST_;
                        }
                        String url = new StringBuffer(root).append(Cons.URL.PRIVACY).append("?").append(Math.random()).toString();
                        bundle.putString("url", url);
                        bundle.putString("title", "隐私协议");
                        intent.putExtras(bundle);
                        intent.setClass(context, AdActivity.class);
                        context.startActivity(intent);
                        break;
                    default:
                        ArouterUriKey.Go(schema);
                }
            } else {
                // Any other non-empty schema is treated as a page URL and shown in AdActivity with
                // no title.
                Bundle bundle = new Bundle();
                bundle.putString("url", schema);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context, AdActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Reads s_token from app_info as text; setCartNum compares the result with empty, "null" and a
     * placeholder string to decide whether the user is logged out.
     */
    public String getToken() {
        // 获取登陆状态
        String token = UltimatePreferenceHelper.get("app_info", new String[]{"s_token"}).
                get("s_token").toString();
        return token;
    }

    /**
     * Pass-through to the preference helper so adgo's branches read by file name and an array of
     * keys.
     */
    public Map<String, Object> getPreference(String preference_name,
                                             String[] params_code) {
        return UltimatePreferenceHelper.get(preference_name, params_code);
    }

    /**
     * Keys and values pair by index, e.g. keys {s_password, s_account} with values {pwd, phone}.
     */
    public void editPreference(String preference_name, String[] params_code,
                               Object[] params_value) {
        UltimatePreferenceHelper.editPreference(preference_name, params_code,
                params_value);
    }

    public SharedPreferences.Editor getPreferenceEditor(String preference_name) {
        return UltimatePreferenceHelper.getEditor(preference_name);
    }

    // 传递JsonObject给webview
    public void sendToWebView(final JSONObject data) {
        // apiHost is added to every reply, so the page receives the base API address with each
        // answer; it replaces any apiHost a caller set.
        try {
            data.put("apiHost", Cons.URL.BASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //传递msgid 给webview
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page must define receiveMessage; the JSON text is inlined as the call
                // argument, so it arrives as a JavaScript object literal, and loadUrl is run here
                // because web views must be driven from the UI thread.
                if (null != webView) {
                    // 调用页面中的 receiveMessage
                    webView.loadUrl("javascript:receiveMessage(" + data.toString() + ")");
                } else if (null != mWebView) {
                    mWebView.loadUrl("javascript:receiveMessage(" + data.toString() + ")");
                }
            }
        });
    }

    @Override
    public void onError(String response, int requestCode, Object... object) {

    }

    @Override
    public void onResponse(String response, int requestCode, Object... object) {
        // Non-JSON answers are ignored; object[0] is read as the boolean that checkToken puts in
        // its request tag.
        if (JsonFormat.isJson(response)) {
            Object obj = JsonFormat.simpleFormat(response, (boolean) object[0])
                    .get("code");
            if (!UltimateUtils.isEmpty(obj)) {
                // A present code that is not a 200 message opens login without finishing the host,
                // unlike the 401 path in adgo.
                if (!UltimateUtils.isMessage200(obj)) {
                    Intent intentSub = new Intent(context, LoginActivity.class);
                    context.startActivity(intentSub);
                }// token失效
            }
        }
    }

    //验证token
    public void checkToken() {

        // Requests member/index with the stored token and the app version; the answer arrives in
        // onResponse because this object is the listener.
        String url = Cons.URL.BASE + "/member/index";
        Map<String, String> match = new RequestParams(new String[]{"token"},
                new String[]{getToken()});
        match.put("version", CompareVersion.getVersionName(context));

        // A one-element array holding false, matching the boolean onResponse reads from object[0].
        Object[] requestObject = new Object[1];
        requestObject[0] = false;
        RequestNet.obtainRequest(context, this).setTag(requestObject)
                .openUrl(url, 0, match, null, 0);
    }


    // 设置购物车数量
    public void setCartNum(final int shopnum) {

        // Three forms count as logged out: empty, the text "null", or the app's placeholder
        // string; getToken is called again for each test.
        if (getToken().equals("") || getToken().equals("null") || getToken().equals(context.getString(R.string.text_null_token))) {
            // 未登录
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof H5Activity) {
                        ((H5Activity) context).tvShopCarNum.setVisibility(View.GONE);
                    } else if (context instanceof H5FragmentActivity) {
                        if (((H5FragmentActivity) context).h5Fragment instanceof DetailFragment) {
                            ((H5FragmentActivity) context).h5Fragment.tvShopCarNum.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Logged-out state stores 0 regardless of the incoming count.
            editPreference("cart_num", new String[]{"i_num"}, new Object[]{0});
        } else {

            // Display is capped at 99, so 150 shows 99, while the stored count below keeps the raw
            // 150; a 0 hides the badge.
            final int num = shopnum > 99 ? 99 : shopnum;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only H5Activity, or a DetailFragment inside H5FragmentActivity, has the
                    // badge; other hosts get only the stored count.
                    if (context instanceof H5Activity) {
                        ((H5Activity) context).tvShopCarNum.setText(String.valueOf(num));
                        ((H5Activity) context).tvShopCarNum.setVisibility(num != 0 ? View.VISIBLE : View.GONE);
                    } else if (context instanceof H5FragmentActivity) {
                        if (((H5FragmentActivity) context).h5Fragment instanceof DetailFragment) {
                            ((H5FragmentActivity) context).h5Fragment.tvShopCarNum.setText(String.valueOf(num));
                            ((H5FragmentActivity) context).h5Fragment.tvShopCarNum.setVisibility(num != 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            editPreference("cart_num", new String[]{"i_num"}, new Object[]{shopnum});
        }
    }
}
