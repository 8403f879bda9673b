/*
 * Shows a titled web page and carries out order actions for it. Loading follows the same path
 * logic as H5Activity: a local file when the version file, the application flags and the page file
 * allow it, otherwise the server root plus remotePath. The public order methods ask for
 * confirmation and then post to order endpoints with request codes 1 to 3. onConnComplete switches
 * on those codes: it reports cancel and delete results to the page through the JavaScript bridge
 * and starts payment through PayHelper. Codes 4 and 5 deliver an image list to the page and close
 * the screen after a review.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.MyWebViewClient;
import com.solmeza.flyinghorse.v3.JavaScriptInterface;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H6Activity extends BaseNetActivity implements View.OnClickListener {

    public TextView tvTitle;
    public TextView tvBack, tvRight, tvShopCarNum;
    public WebView webView;
    /**
     * Local page path. The part before '?' must exist as a file for the local load to be used.
     */
    public String path = "";
    public String remotePath = "";
    /**
     * initView shows this in the title bar, so it must be set before initView runs.
     */
    public String title = "";

    @Override
    protected int setContentView() {
        return R.layout.activity_details_web_h6;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Skipped until the bridge exists. Once it does, the stored cart count goes to the bridge,
        // and the page gets a receiveMessage call with code 200, the applicationEnterBackground
        // action and the token.
        if (javaScriptInterface != null) {
            int cartNum = (int) UltimatePreferenceHelper.get("cart_num",
                    new String[]{"i_num"}).get("i_num");
            javaScriptInterface.setCartNum(cartNum);
            if (webView != null) {
                final JSONObject returnData = new JSONObject();
                try {
                    returnData.put("code", 200);
                    returnData.put("action", "applicationEnterBackground");
                    returnData.put("token", getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Loads into the WebView are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:receiveMessage("
                                + returnData.toString() + ")");
                    }
                });
            }
        }
    }

    private LinearLayout linHead;

    @Override
    protected void initView() {
        linHead = (LinearLayout) findViewById(R.id.lin_tool);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linHead
                .getLayoutParams();
        // Moves the toolbar down by the application's navBarHeight. The cast requires the
        // toolbar's parent to be a LinearLayout.
        lp.topMargin = BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(lp);
        findViewById(R.id.view).setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvShopCarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Configuring first means the bridge is in place before the page starts loading.
        setwebview();
        // For example, "/data/www/order.html?id=7" checks the file "/data/www/order.html". The
        // split is taken before queryStr is appended.
        String[] array = this.path.split("\\?");
        File pages = new File(array[0]);
        File fileVersion = new File(Cons.SourceUrl.VERSION);
        String s = fileVersion.exists() ? IOUtil.getFileContent(fileVersion)
                : "";
        // Without extras or the key, both paths stay unchanged. With the key, '&' plus the value
        // is appended, which only forms an extra parameter when the path already contains '?'.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("queryStr")) {
            path = path + "&"
                    + getIntent().getExtras().getString("queryStr");
            remotePath = remotePath
                    + "&"
                    + getIntent().getExtras().getString("queryStr");
        }

        // If any condition fails, such as an empty version file, the remote URL is used: the test
        // root in debug builds, otherwise the official root, followed by remotePath.
        if (!TextUtils.isEmpty(s)
                && BaseApplication.isWww
                && (!BaseApplication.isZipDown)
                && pages.exists()) {
            webView.loadUrl("file://" + path);
        } else {
            String _root = CommonTool.isDebugVersion(this) ? Cons.URL.TEST_ : Cons.URL.OFFICIAL_;

            StringBuffer buffer = new StringBuffer(_root);
            buffer.append(remotePath);
            String url = buffer.toString();
            webView.loadUrl(url);
        }
        // The back view is the only one wired to onClick.
        tvBack.setOnClickListener(this);

    }

    public void setwebview() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });


        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // push links are routed inside the app instead of loaded
                if (!url.contains("feima://push") && !url.contains("FeiMa://push")) {
                    if (isAppPage(url))
                        view.loadUrl(url);
                    else
                        openExternally(url);
                } else
                    ArouterUriKey.Go(url.replace("feima", "FeiMa"));
                return true;
            }
        });

        setJavaScriptinterface();
    }

    /**
     * file: URLs count as app pages. Otherwise the host must match, ignoring case, the host of the
     * test root or the official root; a URL without a host never counts.
     */
    private boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(Cons.URL.TEST_).getHost())
                || host.equalsIgnoreCase(Uri.parse(Cons.URL.OFFICIAL_).getHost());
    }

    /**
     * If no app handles the URL, the ActivityNotFoundException is only printed.
     */
    private void openExternally(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setJavaScriptinterface and exposed to the page as android. onResume and
     * onConnComplete send nothing to the page while it is null.
     */
    public JavaScriptInterface javaScriptInterface = null;

    private void setJavaScriptinterface() {
        javaScriptInterface = new JavaScriptInterface(this, webView);
        webView.addJavascriptInterface(javaScriptInterface, "android");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ictv_back: {
                finish();
                break;
            }
        }
    }

    /**
     * Sent back as msgid together with the image list in onConnComplete case 4.
     */
    public String msgId;

    /**
     * Shows a dialog titled "提示" (notice) and, from its click callback, posts the token and order
     * id to /order/cancel with dialog id and request code 2. msgId is passed to openUrl after the
     * code, and case 2 of onConnComplete reads obj[0] as the page's message id.
     */
    public void orderCancel(final String bizOrderId, final String msgId) {
        showDialog(2, new ParamAlertDialog(this).setTitle("提示").setMessage("是否取消该订单?").setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
            @Override
            public void OnParamAlertClick(DialogInterface dialog, Object tag, int which) {
                openUrl(Cons.URL.BASE + "/order/cancel", new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getToken(), bizOrderId}), 2, msgId);
            }
        }));

    }

    /**
     * Same flow as orderCancel, but with dialog id and request code 1 and the /order/delete
     * endpoint.
     */
    public void orderDel(final String bizOrderId, final String msgId) {
        showDialog(1, new ParamAlertDialog(this).setTitle("提示").setMessage("是否删除该订单?").setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
            @Override
            public void OnParamAlertClick(DialogInterface dialog, Object tag, int which) {
                openUrl(Cons.URL.BASE + "/order/delete", new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getToken(), bizOrderId}), 1, msgId);
            }
        }));

    }

    /**
     * Request code 3 makes onConnComplete start the payment returned by /order/pay.
     */
    public void orderPay(final String bizOrderId, final String msgId) {
        showDialog(3, new ParamAlertDialog(this).setTitle("提示").setMessage("是否支付该订单?").setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
            @Override
            public void OnParamAlertClick(DialogInterface dialog, Object tag, int which) {
                openUrl(Cons.URL.BASE + "/order/pay", new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getToken(), bizOrderId}), 3, msgId);
            }
        }));
    }

    /**
     * Starts payment for an order whose pay data is already in result. pay_type "2" passes the
     * prepayid map parsed from result to wxPay, "3" passes result to aliPay, and any other value
     * does nothing.
     */
    public void orderConfirmPay(final JSONObject json, String result,
                                String msgId) {

        final String bizOrderId = json.optString("biz_order_id");
        final String payType = json.optString("pay_type");
        switch (payType) {
            case "2":
                // The order id is stored in PayHelper.tag before wxPay is called. The activity
                // then finishes at once without waiting for the payment result.
                PayHelper.tag = bizOrderId;
                PayHelper
                        .wxPay(this,
                                JsonFormat.formatJson(result,
                                        new String[]{"prepayid"}));
                finish();
                break;
            case "3":
                // The payment result decides the next screen. Success opens
                // OrderPaySuccessActivity with the order id and closes this screen; failure opens
                // OrderListActivity with type "0" and keeps this screen open.
                PayHelper.aliPay(this, result, true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        if (result) {
                            Intent intent = new Intent(H6Activity.this,
                                    OrderPaySuccessActivity.class);
                            intent.putExtra("biz_order_id", bizOrderId);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(H6Activity.this,
                                    OrderListActivity.class);
                            intent.putExtra("type", "0");
                            startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Dispatches on the request code given to openUrl. Codes without a case are ignored.
     */
    @Override
    public void onConnComplete(String strContent, int what, Object... obj) {
        JSONObject json = new JSONObject();
        switch (what) {
            // Cancel and delete replies are reported to the page as code 1 with the message id
            // from obj[0]. strContent is not read, and nothing is sent if the bridge is missing.
            case 1:
            case 2:
                if (javaScriptInterface != null) {
                    try {
                        json.put("code", 1);
                        json.put("msgid", obj[0].toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    javaScriptInterface.sendToWebView(json);
                }
                break;
            case 3:
                // The reply is read for pay_info, pay_type and order_info, with biz_order_id
                // inside order_info. pay_type must be present because toString is called on it
                // directly.
                Map<String, ?> map = JsonFormat.formatJson(strContent,
                        new String[]{"pay_info", "pay_type", "order_info"});
                final Map<String, ?> orderInfo = JsonFormat.formatJson(
                        map.get("order_info"),
                        new String[]{"biz_order_id"});
                String payType = map.get("pay_type").toString();
                switch (payType) {
                    // "2" stores the order id in PayHelper.tag and hands wxPay the prepayid map
                    // from pay_info. Unlike orderConfirmPay, this path keeps the activity open.
                    case "2":
                        PayHelper.tag = orderInfo.get("biz_order_id").toString();
                        PayHelper
                                .wxPay(this,
                                        JsonFormat.formatJson(
                                                map.get("pay_info"),
                                                new String[]{"prepayid"}));
                        break;
                    // "3" passes pay_info as a string to aliPay. Only success leads anywhere: it
                    // opens the success screen and closes this one, while failure leaves the page
                    // as it is.
                    case "3":
                        PayHelper.aliPay(this, map.get("pay_info")
                                .toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean result) {
                                if (result) {
                                    Intent intent = new Intent(H6Activity.this,
                                            OrderPaySuccessActivity.class);
                                    intent.putExtra("biz_order_id",
                                            orderInfo.get("biz_order_id").toString());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        break;
                }
                break;
            // Image reply: the progress dialog closes, and the page gets code 200, action
            // pickimage, the array decoded from strContent as data, and the msgId field as msgid.
            case 4:
                dismissProgressDialog();
                if (javaScriptInterface != null) {
                    try {
                        json.put("code", 200);
                        json.put("action", "pickimage");
                        json.put("data",
                                JsonFormat.decodeJsonArray(JsonFormat
                                        .formatArray(strContent).toArray()));
                        json.put("msgid", msgId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    javaScriptInterface.sendToWebView(json);
                }
                break;
            // A finished review closes the progress dialog, shows the toast "评价成功" (review
            // succeeded), and returns RESULT_OK to the caller before finishing.
            case 5:
                dismissProgressDialog();
                showToast("评价成功");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
