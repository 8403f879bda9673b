/*
 * Hosts a remote web app in a WebView and links it to native features through a JSON message
 * bridge. The page calls adgo with a JSON string that carries a code, an action and, when needed,
 * a msgid. Replies go back through javascript:receiveMessage(...) with the msgid echoed, so the
 * page can match each reply to its request. Native events also push messages to the page: keyboard
 * open or close, a QR scan result, and the fragment becoming visible or hidden. The shared backCnt
 * field lets the page take over a number of back presses before the WebView history and the host
 * are used.
 */
package com.solmeza.flyinghorse.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.person.MyOrderActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.MyWebViewTxClient;
import com.solmeza.flyinghorse.util.SoftKeyboardStateWatcher;
import com.solmeza.flyinghorse.util.WebViewPool;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class HomeRemoteFrag extends UltimateNetFrag {
    private LinearLayout mapRoot;
    public WebView mapWebView;

    /**
     * Counts how many upcoming back presses go to the page's backAction() instead of native
     * history. The page sets it with the setBackCnt action, and each such press lowers it by one.
     */
    protected int backCnt = 0;

    @Override
    public void initView() {
        // The window resizes when the keyboard shows and asks for the keyboard to be visible. The
        // watcher on mapRoot below reports those keyboard changes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getFlexibleBar().setVisibility(View.GONE);

        mapRoot = (LinearLayout) findViewById(R.id.map_root);
        mapWebView = (WebView) findViewById(R.id.webview);

        WebViewPool.initWebSeting(getActivity(), mapWebView);
        mapWebView.setWebViewClient(new MyWebViewTxClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // An SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Map-page URLs load in this WebView, and all others go to the system as
                // ACTION_VIEW. If no app can handle the URL, the exception is printed and nothing
                // opens. Both branches return true, so the WebView never handles the navigation by
                // default.
                if (BaseApplication.isMapPage(s)) {
                    webView.loadUrl(s);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                webResourceError.getErrorCode();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                webResourceResponse.getStatusCode();
            }
        });

        // Keyboard changes are sent as {"code":200,"action":"keyboardShow"} or "keyboardHide". The
        // mapWebView null check skips the message when no WebView is set.
        SoftKeyboardStateWatcher watcher = new SoftKeyboardStateWatcher(mapRoot, getActivity());
        watcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                if (mapWebView != null) {
                    final JSONObject returnData = new JSONObject();
                    try {
                        returnData.put("code", 200);
                        returnData.put("action", "keyboardShow");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // loadUrl on a WebView has to run on the UI thread, so each message is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                        }
                    });
                }
                Log.d("keyboardListen", "open");
            }

            @Override
            public void onSoftKeyboardClosed() {
                if (mapWebView != null) {
                    final JSONObject returnData = new JSONObject();
                    try {
                        returnData.put("code", 200);
                        returnData.put("action", "keyboardHide");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                        }
                    });
                }
                Log.d("keyboardListen", "close");
            }
        });

        // Runs after the client and settings are in place, so the first load already uses them.
        refreshPage();
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_home_map;
    }

    /**
     * Loads BaseApplication.mMapUrl only if RequestNet.checkUrl accepts it and checkNetwork
     * passes. The page is not reloaded when the WebView already shows that exact URL. A first call
     * has a null current URL and always loads; a second call with the same URL does nothing.
     */
    public void refreshPage() {
        String webUrl = BaseApplication.mMapUrl;
        if (RequestNet.checkUrl(webUrl) && checkNetwork()) {
            String currUrl = mapWebView.getUrl();
            if (currUrl == null || !currUrl.equals(webUrl)) {
                mapWebView.loadUrl(webUrl);
            }
        }
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void initEvent(Bundle bundle) {
        setOnFlexibleClickListener();
        setJavaScriptinterface();
    }

    /**
     * With backCnt 2, the first two presses go to the page's backAction() and bring the count to
     * 0. The next presses walk the WebView history, and only when the history is empty does the
     * base class handle the press.
     */
    @Override
    public void onLeftClickListener() {
        if (backCnt > 0) {
            mapWebView.loadUrl("javascript:backAction()");
            backCnt--;
        } else {
            if (mapWebView.canGoBack())
                mapWebView.goBack();
            else
                super.onLeftClickListener();
        }
    }

    private void setJavaScriptinterface() {
        mapWebView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. The result returns the msgid that scanQR sent to
        // CaptureActivity, so the page can tie scan_ret to its request.
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            String scan_ret = data.getStringExtra("scan_ret");
            String msgid = data.getStringExtra("s_msgid");
            final JSONObject returnData = new JSONObject();
            try {
                returnData.put("code", 200);
                returnData.put("action", "scanQR");
                returnData.put("msgid", msgid);
                returnData.put("scan_ret", scan_ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press is routed through the same logic as the title-bar back button, and
        // returning true keeps the host from handling it too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true; //防止退出程序 ,return true不向父类传递
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Becoming hidden sends applicationEnterBackground and becoming visible sends
     * applicationActive, each with the session id as token. Both are delivered only while the
     * WebView shows a map page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (mapWebView != null) {
                final JSONObject returnData = new JSONObject();
                try {
                    returnData.put("code", 200);
                    returnData.put("action", "applicationEnterBackground");
                    returnData.put("token", getSessId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.isMapPage(mapWebView.getUrl())) {
                            mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                        }
                    }
                });
            }
            Log.d("isVisibleToUser", "false");
        } else {
            if (mapWebView != null) {
                final JSONObject returnData = new JSONObject();
                try {
                    returnData.put("code", 200);
                    returnData.put("action", "applicationActive");
                    returnData.put("token", getSessId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.isMapPage(mapWebView.getUrl())) {
                            mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                        }
                    }
                });
            }
            Log.d("isVisibleToUser", "true");
        }
    }

    @Override
    public void onConnComplete(String result, int status, Object... args) {
    }

    public class JavaScriptinterface {
        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity c) {
            this.context = c;
        }

        @JavascriptInterface
        public void adgo(String packageInfo) {// 传递过来的就是json字符串，可以直接通过解析json获得想要的数据
            String adUrl = "";
            try {
                JSONObject jsonObject = new JSONObject(packageInfo);
                int code = jsonObject.optInt("code");
                if (401 == code) {
                    //跳转登录页
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                if (200 == code) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if ("setBackCnt".equals(jsonObject.optString("action"))) {
                        if (jsonData != null) {
                            // backCnt is written on the UI thread, the same thread that reads and
                            // decrements it.
                            final int cnt = jsonData.optInt("backCnt");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backCnt = cnt;
                                }
                            });
                        }
                    } else if ("goPay".equals(jsonObject.optString("action"))) {
                        if (jsonData != null) {
                            // pay_type 2 saves the order id in PayHelper.tag, starts wxPay with
                            // the prepayid from pay_info and finishes the fragment right away.
                            // pay_type 3 starts aliPay and finishes in the callback, after opening
                            // either the success page or the order list filtered by "0". Any other
                            // type does nothing.
                            int payType = jsonData.optInt("pay_type");
                            JSONObject order_info = jsonData.optJSONObject("order_info");
                            final String bizOrderId = order_info.optString("biz_order_id");
                            final JSONObject pay_info = jsonData.optJSONObject("pay_info");
                            if (payType == 2) {
                                PayHelper.tag = bizOrderId;
                                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(pay_info, new String[]{"prepayid"}));
                                finish();
                            } else if (payType == 3) {
                                PayHelper.aliPay(getActivity(), pay_info.toString(), true, new PayHelper.OnPayListener() {
                                    @Override
                                    public void onPayFinish(boolean isOk) {
                                        if (isOk) {
                                            PaySuccessActivity.actionStart(getActivity(), bizOrderId);
                                            finish();
                                        } else {
                                            MyOrderActivity.actionStart(getActivity(), "0");
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } else if ("getToken".equals(jsonObject.optString("action"))) {
                        // The reply echoes the request's code, which is 200 inside this branch. It
                        // carries the session id as token, plus the msgid.
                        final JSONObject returnData = new JSONObject();
                        try {
                            returnData.put("code", code);
                            returnData.put("token", getSessId());
                            returnData.put("msgid", jsonObject.optString("msgid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseApplication.isMapPage(mapWebView.getUrl())) {
                                    mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                                }
                            }
                        });
                    } else if ("返回".equals(jsonObject.optString("action"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same steps as onLeftClickListener, except that an empty
                                // history finishes the host activity directly.
                                if (backCnt > 0) {
                                    mapWebView.loadUrl("javascript:backAction()");
                                    backCnt--;
                                } else {
                                    if (mapWebView.canGoBack())
                                        mapWebView.goBack();
                                    else
                                        getActivity().finish();
                                }
                            }
                        });
                    } else if ("scanQR".equals(jsonObject.optString("action"))) {
                        // CaptureActivity receives i_type 1 and the caller's msgid with request
                        // code 10000. onActivityResult sends the scan back under the same msgid.
                        String msgid = jsonObject.optString("msgid");
                        String[] str_key_param = {"i_type", "s_msgid"};
                        Object[] str_key_value = {1, msgid};
                        startActivityForResult(CaptureActivity.class, str_key_param, str_key_value, 10000);
                    } else if ("getSafeArea".equals(jsonObject.optString("action"))) {
                        // top is the status-bar height from BaseApplication, and bottom is always
                        // 0.
                        final JSONObject returnData = new JSONObject();
                        try {
                            returnData.put("code", code);
                            returnData.put("token", getSessId());
                            returnData.put("top", BaseApplication.getInstance().statusBarHeight);
                            returnData.put("bottom", 0);
                            returnData.put("msgid", jsonObject.optString("msgid"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseApplication.isMapPage(mapWebView.getUrl())) {
                                    mapWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                                }
                            }
                        });
                    } else if ("loginSuccess".equals(jsonObject.optString("action"))) {
                        String token = jsonObject.optString("token");
                        String phone = jsonObject.optString("phone");
                        String passwd = jsonObject.optString("passwd");
                        // If b_save_pwd was never stored, String.valueOf gives "null", which
                        // parses to false, so an empty password is saved. The phone is saved as
                        // the account either way. The token and is_login "1" go to app_info as
                        // separate writes.
                        boolean savePwd = Boolean.parseBoolean(String.valueOf(getPreference("user_info", new String[]{"b_save_pwd"}).get("b_save_pwd")));
                        editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{savePwd ? passwd : "", phone});
                        editPreference("app_info", new String[]{"s_token"}, new Object[]{token});
                        editPreference("app_info", new String[]{"is_login"}, new Object[]{"1"});
                    }
                }
                // "schema" is read whatever the code or action, so a single message can both run
                // an action and navigate.
                if (jsonObject.has("schema"))
                    adUrl = jsonObject.getString("schema");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(adUrl)) {
                // "exit" closes the host. URLs with the app's push-scheme prefix go to the privacy
                // page or to ArouterUriKey.Go. Any other non-empty value opens in AdActivity as a
                // plain URL.
                if (adUrl.equals("exit")) {
                    getActivity().finish();
                } else if (adUrl.contains("FeiMa://push")) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    switch (adUrl) {
                        case "FeiMa://push/PrivacyLicenseViewController":
                            String baseurl = "";
                            // The debug build uses the test base and other builds use the official
                            // base. The random number appended as a query string makes each opened
                            // URL different, for example "...?0.7312".
                            if (CommonTool.isDebugVersion(getActivity())) {
                                baseurl = Cons.URL.TEST_;
                            } else {
                                baseurl = Cons.URL.OFFICIAL_;
                            }
                            bundle.putString("url", new StringBuffer(baseurl).append(Cons.URL.PRIVACY).append("?").append(Math.random()).toString());
                            bundle.putString("title", "隐私协议");
                            intent.putExtras(bundle);
                            // Starts through the bridge's own context, the activity given at
                            // construction, rather than through getActivity().
                            intent.setClass(context, AdActivity.class);
                            context.startActivity(intent);
                            break;
                        default:
                            ArouterUriKey.Go(adUrl);
                            break;
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", adUrl);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), AdActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
