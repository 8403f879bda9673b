/*
 * Hosts a remote web app in a plain WebView and runs a two-way JSON message channel with it.
 * initEvent reads its arguments, hides the title bar when HEAD_SHOW is false, configures the view,
 * and loads the URL when RequestNet.checkUrl accepts it. When a page finishes loading, the page's
 * getSetting function is called with the base URL, a channel id and, for pages with the same
 * origin as that URL, the session token. The page calls back through adgo with JSON carrying a
 * code, an action, data and a msgid, and the fragment answers through receiveMessage for the token
 * and QR-scan actions. backCnt is shared between the back handlers and the bridge: while it is
 * positive, a back press is handed to the page's backAction instead of the web history.
 */
package com.solmeza.flyinghorse.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.PaySuccessActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.MyWebViewClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementRemoteFrag extends UltimateNetFrag {

    public static final String KEY_URL = "s_url";
    public static final String KEY_TITLE = "s_title";
    public static final String DESIGNATED_URL = "b_designated";
    public static final String HEAD_SHOW = "b_head";
    public static final String PARAMS_KEYS = "keys";
    public static final String PARAMS_VALUES = "values";

    protected WebView webView;
    /**
     * The number of back presses the page wants to handle itself; the page sets it through the
     * "setBackCnt" action, and each back press routed to backAction lowers it by one.
     */
    protected int backCnt =0;

    Map<String, Object> argument = null;

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
    }



    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        argument = getArgument(new String[] { KEY_TITLE, KEY_URL, DESIGNATED_URL,HEAD_SHOW });
        // The bar is hidden only when HEAD_SHOW is present and false; when the key is absent, the
        // bar stays and shows the title argument.
        if (argument.containsKey(HEAD_SHOW)&&!(Boolean) argument.get(HEAD_SHOW)){
            getFlexibleBar().setVisibility(View.GONE);
        }else {
            setFlexTitle(UltimateUtils.getString(argument.get(KEY_TITLE)));
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小
        webView.getSettings().setSaveFormData(true);// 保存表单数据
        webView.getSettings().setGeolocationEnabled(true);// 启用地理定位
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        webView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);// 支持通过js打开新窗口
        webView.getSettings().setBlockNetworkImage(false);// 是否显示网络图像
        webView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
        webView.setHorizontalScrollBarEnabled(true);// 显示横向滚动条

        final Object web = argument.get(KEY_URL);
        // The progress dialog and the load happen only when checkUrl accepts the value, otherwise
        // the view stays blank; onPageFinished dismisses the dialog.
        if (RequestNet.checkUrl(web)) {
            showProgressDialog(getActivity());
            webView.loadUrl(String.valueOf(web));
        }


        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (UltimateUtils.getString(argument.get(KEY_TITLE)).isEmpty()) {
                    setFlexTitle(title);
                }
            }
        });

        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                super.onPageFinished(view, url);
                // Built after every finished page, including later navigations, and passed to the
                // page's getSetting, which the page must define; a page whose host and scheme
                // match KEY_URL gets MAIN_URL, channel_pot_id "1" and TOKEN, while any other page
                // gets no TOKEN.
                JSONObject json = new JSONObject();
                try {
                    json.put("MAIN_URL", Cons.URL.BASE);
                    json.put("channel_pot_id", "1");
                    if (isSameOrigin(url)) {
                        json.put("TOKEN", getSessId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:getSetting("+json.toString()+")");
            }
        });
        setJavaScriptinterface();
    }

    /**
     * 后退的时候返回上一個页面。不是直接finish
     */
    @Override
    public void onLeftClickListener() {
        // With backCnt at 2, for example, the first two presses call the page's backAction and
        // bring the count to 0, and the third press steps back in web history or, with none left,
        // uses the base behaviour.
        if (backCnt>0) {
            webView.loadUrl("javascript:backAction()");
            backCnt--;
        }else {
            // 返回前一个页面
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onLeftClickListener();
            }
        }
    }

    @Override
    public void onConnComplete(String content, int requestCode, Object[] parme) {

    }

    private void setJavaScriptinterface() {
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
    }

    /**
     * Compares scheme and host, both ignoring case, against the KEY_URL argument; path and port
     * play no part, so two pages on the same host and scheme match whatever their paths, while an
     * http page never matches an https start URL, and a null URL or argument map gives false.
     */
    private boolean isSameOrigin(String url) {
        if (url == null || argument == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri home = Uri.parse(String.valueOf(argument.get(KEY_URL)));
        return page.getHost() != null && page.getHost().equalsIgnoreCase(home.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(home.getScheme());
    }

    public class JavaScriptinterface {
        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity c) {
            context = c;
        }

        /**
         * Called from page script on the JavaScript bridge thread, so WebView calls and backCnt
         * changes are posted to the UI thread. A code of 401 opens the login screen and finishes
         * the activity, and a code of 200 dispatches on "action". After that, a "schema" field is
         * handled whatever the code, so one message can do both. A JSONException at any point
         * skips the schema step, because schemaStr stays empty.
         */
        @JavascriptInterface
        public void adgo(String value) {
            String schemaStr = "";
            try {
                JSONObject json = new JSONObject(value);
                int code = json.optInt("code");
                if(401==code){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                if(200==code){

                    JSONObject data = json.optJSONObject("data");
                    if ("setBackCnt".equals(json.optString("action"))){
                        if (data!=null) {
                            final int cnt = data.optInt("backCnt");
                            // backCnt is written on the UI thread so it stays consistent with
                            // onLeftClickListener, which reads and lowers it there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backCnt = cnt;
                                }
                            });
                        }
                    }else if ("goPay".equals(json.optString("action"))){

                        if (data!=null){
                            // goPay expects data to hold pay_type, an order_info object with
                            // biz_order_id, and a pay_info object; a pay_type other than 2 or 3
                            // does nothing.
                            int pay_type = data.optInt("pay_type");
                            final String biz_order_id =  data.optJSONObject("order_info").optString("biz_order_id");
                            JSONObject payinfo = data.optJSONObject("pay_info");
                            if (pay_type==2){
                                //wx
                                PayHelper.tag =biz_order_id;
                                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(payinfo,new String[]{"prepayid"}));
                                finish();
                            }else if (pay_type==3){
                                //ali
                                PayHelper.aliPay(getActivity(), payinfo.toString(), true, new PayHelper.OnPayListener() {
                                    @Override
                                    public void onPayFinish(boolean success) {
                                        if (success) {
                                            // On Alipay success the payment-success screen opens
                                            // with the order id; on failure the order list opens
                                            // with "0". Both paths finish this fragment.
                                            PaySuccessActivity.actionStart(getActivity(), biz_order_id);
                                            finish();
                                        } else {
                                            MyOrderActivity.actionStart(getActivity(), "0");
                                            finish();
                                        }
                                    }
                                });

                            }
                        }
                    }else if ("getToken".equals(json.optString("action"))){
                        // The reply echoes the code, which is always 200 in this branch, and the
                        // msgid so the page can match it to its request, for example
                        // {"code":200,"token":...,"msgid":"7"}; the token is included only while
                        // the current page is same-origin with KEY_URL.
                        final int responseCode = code;
                        final String tokenMsgid = json.optString("msgid");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final JSONObject returnData = new JSONObject();
                                try {
                                    returnData.put("code", responseCode);
                                    if (isSameOrigin(webView.getUrl())) {
                                        returnData.put("token", getSessId());
                                    }
                                    returnData.put("msgid", tokenMsgid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                webView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                            }
                        });
                    }else if ("返回".equals(json.optString("action"))){
                        // WebView calls and backCnt belong to the UI thread, not the JS bridge thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (backCnt>0) {
                                    webView.loadUrl("javascript:backAction()");
                                    backCnt--;
                                }else {
                                    // 返回前一个页面
                                    if (webView.canGoBack()) {
                                        webView.goBack();
                                    } else {
                                        // Unlike the title-bar back, running out of web history
                                        // here finishes the activity directly instead of calling
                                        // the base handler.
                                        getActivity().finish();
                                    }
                                }
                            }
                        });
                    }else if ("scanQR".equals(json.optString("action"))){
                        final String msgid = json.optString("msgid");
                        String[] keys = new String[]{"i_type", "s_msgid"};
                        Object[] vals = new Object[]{1, msgid};
                        // The scanner opens with type 1 and the page's msgid under "s_msgid" and
                        // request code 10000, and that msgid is read back from the result extras
                        // in onActivityResult.
                        startActivityForResult(com.solmeza.flyinghorse.util.zxing.CaptureActivity.class, keys, vals, 10000);

                    }
                }

                if (json.has("schema")) {
                    schemaStr = json.getString("schema");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(schemaStr)) {
                // The schema "exit" finishes the activity; any other non-empty value is passed to
                // the app router.
                if (schemaStr.equals("exit")){
                    getActivity().finish();
                }else
                    ArouterUriKey.Go(schemaStr);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is matched on its result code, and the reply carries code 200, action
        // "scanQR", the returned msgid and the scanned text from "scan_ret", so the page can pair
        // it with its scanQR request.
        if (resultCode == com.solmeza.flyinghorse.util.zxing.CaptureActivity.RESULT_SCAN){
            String code = data.getStringExtra("scan_ret");
            String msgid = data.getStringExtra("s_msgid");
            final JSONObject returnData = new JSONObject();
            try {
                returnData.put("code",200);
                returnData.put("action", "scanQR");
                returnData.put("msgid", msgid);
                returnData.put("scan_ret", code);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press is sent through the same logic as the title-bar back and consumed;
        // key-up events and other keys go to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_useragreement_remote;
    }

}
