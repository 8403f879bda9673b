/*
 * Shows an H5 page in a WebView and connects it to native order actions. initEvent reads the
 * fragment arguments and configures the WebView through setWebView. It then loads either a local
 * file path or a remote URL built from a test or official base. The WebViewClient sends each
 * navigation to a push route, the same view, or an external app. Order delete, cancel and pay each
 * open a confirmation dialog whose tag id becomes a request code in OnParamAlertClick, and
 * onConnComplete dispatches on that code, often replying to the page through the "android"
 * JavaScript interface.
 */
package com.solmeza.flyinghorse.v3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.MyWebViewClient;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 详情页
 */

public class H5Fragment extends UltimateNetFrag implements ParamAlertDialog.OnParamAlertClickListener {

    /**
     * Argument keys read in initEvent through getArgument.
     */
    public static final String KEY_TITLE = "s_title";
    public static final String KEY_QUERY_STR = "s_query_str";
    public WebView webView;
    public TextView tvShopCarNum;
    public String title = "", queryStr = "";
    /**
     * Holds the argument map from initEvent; it stays null before that runs.
     */
    Map<String, Object> argument = null;
    /**
     * Echoed back as "msgid" when an image-pick result (request code 4) is sent to the page.
     */
    public String msgId;
    /**
     * Local form of the page location, which may carry a query after "?"; only the part before "?"
     * is checked on disk.
     */
    public String path = "";
    /**
     * Remote form of the page location, appended to the test or official base URL when the local
     * file is not used.
     */
    public String remotePath = "";
    /**
     * Created at the end of setWebView, so it is null until initEvent has run, and onResume skips
     * its page updates before then.
     */
    public JavaScriptInterface javaScriptInterface = null;

    @Override
    protected int setContentView() {
        return R.layout.fragment_details_web_h5;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != javaScriptInterface) {
            // The stored cart count is cast to Integer and unboxed into an int before it is handed
            // to the interface.
            int cartNum = (Integer) UltimatePreferenceHelper.get("cart_num", new String[]{"i_num"}).get("i_num");
            javaScriptInterface.setCartNum(cartNum);
            if (null != webView) {
                // Both scripts are posted to the UI thread in this order, so the page receives the
                // session token before userinfochange() runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + "utilsx.setToken('" + getSessId() + "')");
                    }
                });
            }
            if (null != webView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + "userinfochange()");
                    }
                });
            }
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Both values go through UltimateUtils.getString before use, and queryStr only changes the
        // URLs when it is non-empty.
        argument = getArgument(new String[]{KEY_TITLE, KEY_QUERY_STR});
        title = UltimateUtils.getString(argument.get(KEY_TITLE));
        queryStr = UltimateUtils.getString(argument.get(KEY_QUERY_STR));
        setWebView();
        File file = null;
        // Example: path "/www/a.html?id=3" splits into "/www/a.html", which is the file checked
        // for existence.
        String[] s = path.split("\\?");
        file = new File(s[0]);
        File version = new File(Cons.SourceUrl.VERSION);
        String fileContent = "";
        // fileContent stays empty when the version file is missing, which forces the remote branch
        // below.
        if (version.exists()) {
            fileContent = IOUtil.getFileContent(version);
        }
        if (!TextUtils.isEmpty(queryStr)) {
            // The extra query is joined with "&", so a path with no "?" gets "&" added straight
            // after the file name. Example: "a.html?id=3" with queryStr "t=1" becomes
            // "a.html?id=3&t=1".
            path += ("&" + queryStr);
            remotePath += ("&" + queryStr);
        }
        //使用H5文件目录打开
        if (!TextUtils.isEmpty(fileContent) && BaseApplication.isWww && !BaseApplication.isZipDown && file.exists()) {
            // Reached only when the version file has content, BaseApplication.isWww is true,
            // isZipDown is false and the local file exists.
            webView.loadUrl("file://" + path);
        } else {//使用url打开
            String url = "";
            // A debug build loads from Cons.URL.TEST_ and any other build from Cons.URL.OFFICIAL_;
            // isAppPage makes the same choice when it checks hosts.
            if (CommonTool.isDebugVersion(getActivity())) {
                url = Cons.URL.TEST_;
            } else {
                url = Cons.URL.OFFICIAL_;
            }
            StringBuffer sb = new StringBuffer(url).append(remotePath);
            webView.loadUrl(sb.toString());
        }
    }

    public void setWebView() {

        WebSettings webSettings = webView.getSettings();

        // Enables the JavaScript, DOM storage, file access and zoom features the H5 page uses, and
        // turns off the cache so each load fetches fresh content.
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);

        //设置适应Html5 的一些方法

        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setSaveFormData(true);

        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);

        //设置是否能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setLoadWithOverviewMode(true);

        //支持屏幕缩放
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setDomStorageEnabled(true);

        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBlockNetworkImage(false);//处理图片消失
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // SINGLE_COLUMN layout is applied only on SDK levels below 19.
        if (Build.VERSION.SDK_INT < 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        }

        // The title callback only calls super, so page titles change nothing in the fragment.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new MyWebViewClient(){
            /**
             * 页面跳转
             *
             */
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Push links match only in the two letter cases shown. The lowercase scheme is
                // rewritten to the mixed-case form before routing, and that mixed-case form is
                // also what orderConfirmPay checks for.
                if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                    ArouterUriKey.Go(url.replace("feima", "FeiMa"));
                } else if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    // Any other URL goes to an external app; if no activity can handle it, the
                    // exception is printed and the navigation is dropped.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL means the WebView never loads a link by itself;
                // each case above handles it.
                return true;
            }
        });
        setJavaScriptInterface();
    }

    private boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return true;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String base = CommonTool.isDebugVersion(getActivity()) ? Cons.URL.TEST_ : Cons.URL.OFFICIAL_;
        String baseHost = Uri.parse(base).getHost();
        return uri.getHost() != null && baseHost != null && uri.getHost().equalsIgnoreCase(baseHost);
    }

    private void setJavaScriptInterface() {
        javaScriptInterface = new JavaScriptInterface(getActivity(), webView);
        // Page scripts reach the interface as the global name "android".
        webView.addJavascriptInterface(javaScriptInterface, "android");
    }

    /**
     * The dialog tag carries the order id, the page message id and an action id. Delete uses 1,
     * cancel 2 and pay 3, and OnParamAlertClick maps these ids to the matching endpoint and
     * request code.
     */
    public void orderCancel(String biz_order_id, String msg_id) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("biz_order_id", biz_order_id);
        tag.put("msg_id", msg_id);
        tag.put("id", 2);
        showDialog(2, new ParamAlertDialog(getActivity()).setTitle("提示").
                setMessage("是否取消该订单").setTag(tag).setOnParamAlertClickListener(this).build().create());
    }

    public void orderDel(String biz_order_id, String msg_id) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("biz_order_id", biz_order_id);
        tag.put("msg_id", msg_id);
        tag.put("id", 1);
        showDialog(1, new ParamAlertDialog(getActivity()).setTitle("提示").
                setMessage("是否删除该订单").setTag(tag).setOnParamAlertClickListener(this).build().create());
    }

    public void orderPay(String biz_order_id, String msg_id) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("biz_order_id", biz_order_id);
        tag.put("msg_id", msg_id);
        tag.put("id", 3);
        showDialog(3, new ParamAlertDialog(getActivity()).setTitle("提示").
                setMessage("是否支付该订单").setTag(tag).setOnParamAlertClickListener(this).build().create());
    }

    /**
     * Maps pay_type "2" to the wxPay branch and "3" to the aliPay branch. Any other value leaves
     * iType at -1, so neither branch runs and nothing happens.
     */
    public void orderConfirmPay(JSONObject tagJ, String pay_info, final String afterPaySuccess) {

        final String biz_order_id = tagJ.optString("biz_order_id");
        final String mPayType = tagJ.optString("pay_type");
        int iType = -1;
        switch (mPayType) {
            case "2"://微信支付
                iType = 1;
                break;
            case "3"://支付宝支付
                iType = 0;
                break;
        }
        switch (iType) {
            case 0://支付宝支付
                PayHelper.aliPay(getActivity(), pay_info, true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean isPaySuccess) {
                        if (isPaySuccess) {
                            // A success redirect containing the push scheme is routed directly;
                            // otherwise the success screen opens for biz_order_id and this screen
                            // finishes.
                            if (!TextUtils.isEmpty(afterPaySuccess) && afterPaySuccess.contains("FeiMa://push")) {
                                ArouterUriKey.Go(afterPaySuccess);
                            } else {
                                Intent intent = new Intent(getActivity(), OrderPaySuccessActivity.class);
                                intent.putExtra("biz_order_id", biz_order_id);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A failed aliPay payment opens the order list with type "0" and
                            // finishes this screen.
                            Intent intent = new Intent(getActivity(), OrderListActivity.class);
                            intent.putExtra("type", "0");
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                break;
            case 1://微信支付
                if (!TextUtils.isEmpty(afterPaySuccess) && afterPaySuccess.contains("FeiMa://push")) {
                    // Before wxPay starts, the static PayHelper.tag is set to the push redirect or
                    // to the order id. It is the only value this method stores for the wxPay path.
                    PayHelper.tag = afterPaySuccess;
                    PayHelper.wxPay(getActivity(), JsonFormat.formatJson(pay_info, new String[]{"prepayid"}));
                } else {
                    PayHelper.tag = biz_order_id;
                    PayHelper.wxPay(getActivity(), JsonFormat.formatJson(pay_info, new String[]{"prepayid"}));
                }
                break;
        }
    }

    @Override
    public void onConnComplete(final String rspDataJson, int requestCode, Object... tag) {
        // One reply object is built per response; the key "code" is 1 for delete and cancel and
        // 200 for an image pick.
        JSONObject object = new JSONObject();
        switch (requestCode) {
            case 1://删除订单
            case 2://取消订单
                if (null != javaScriptInterface) {
                    try {
                        object.put("code", 1);
                        // tag[0] is the msg_id passed as the extra argument of openUrl in
                        // OnParamAlertClick.
                        object.put("msgid", tag[0].toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    javaScriptInterface.sendToWebView(object);
                }
                break;
            case 4://选择图片
                dismissProgressDialog();
                if (null != javaScriptInterface) {
                    try {
                        object.put("code", 200);
                        object.put("action", "pickimage");
                        // The response array is reformatted before it is placed under "data", and
                        // msgId matches the reply to the page's request.
                        object.put("data", JsonFormat.decodeJsonArray(JsonFormat.formatArray(rspDataJson).toArray()));
                        object.put("msgid", msgId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    javaScriptInterface.sendToWebView(object);
                }
                break;
            case 3://去支付
                // order_info is a nested object, so it is parsed a second time to get
                // biz_order_id.
                Map<String, Object> map = JsonFormat.formatJson(rspDataJson, new String[]{"pay_info", "pay_type", "order_info"});
                final Map<String, Object> orderInfoMap = JsonFormat.formatJson(map.get("order_info"),
                        new String[]{"biz_order_id"});
                int iType = -1;
                // Uses the same pay_type mapping as orderConfirmPay: "2" goes to wxPay, "3" goes
                // to aliPay, and anything else does nothing.
                switch (map.get("pay_type").toString()) {
                    case "2"://微信支付
                        iType = 1;
                        break;
                    case "3"://支付宝支付
                        iType = 0;
                        break;
                }
                switch (iType) {
                    case 0://支付宝支付
                        // Here a failed aliPay payment leaves the screen as it is, unlike
                        // orderConfirmPay, which opens the order list.
                        PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean isPaySuccess) {
                                if (isPaySuccess) {
                                    Intent intent = new Intent(getActivity(), OrderPaySuccessActivity.class);
                                    intent.putExtra("biz_order_id", orderInfoMap.get("biz_order_id").toString());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        break;
                    case 1://微信支付
                        // Stores the order id in the static PayHelper.tag before wxPay is called.
                        PayHelper.tag = orderInfoMap.get("biz_order_id").toString();
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayid"}));
                        break;
                }
                break;
            case 5://评价
                dismissProgressDialog();
                toast("评价成功");
                // RESULT_OK is set before finish so the caller receives it.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int which) {
        Map<String, Object> map = (Map<String, Object>) tag;
        String biz_order_id = map.get("biz_order_id").toString();
        String msg_id = map.get("msg_id").toString();
        // The action id set in orderDel, orderCancel or orderPay picks the endpoint and becomes
        // the request code. Each request sends the session token with biz_order_id and passes
        // msg_id along as the tag.
        switch (Integer.parseInt(map.get("id").toString())) {
            case 1:
                openUrl(Cons.URL.BASE + "/order/delete",
                        new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getSessId(), biz_order_id})
                        , 1, msg_id);
                break;
            case 2:
                openUrl(Cons.URL.BASE + "/order/cancel",
                        new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getSessId(), biz_order_id})
                        , 2, msg_id);
                break;
            case 3:
                openUrl(Cons.URL.BASE + "/order/pay",
                        new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getSessId(), biz_order_id})
                        , 3, msg_id);
                break;
            default:
                break;
        }
    }
}
