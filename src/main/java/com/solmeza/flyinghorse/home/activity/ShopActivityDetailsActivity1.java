/*
 * Shows a detail page in a WebView and hands the page's answer back to the caller as an activity
 * result. initView hides the toolbar, sets the title and loads the URL from the "html" extra.
 * setwebview sets up the WebView and registers a client that, once the page finishes, calls the
 * page's getSetting function with a JSON object built from intent extras and Cons.URL.BASE
 * endpoints. The page answers through the "android" bridge, which returns code 1 with the payload
 * or code 2 with "11", then closes the screen; pressing back also returns code 2 with "11".
 */
package com.solmeza.flyinghorse.home.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.TicketDetailsWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivityDetailsActivity1 extends TicketDetailsWebActivity {

    @Override
    protected void initView() {
        setNullView(false);
        linTool = (LinearLayout) findViewById(R.id.lin_tool);
        linTool.setVisibility(View.GONE);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        // The spinner runs from the start and pull-to-refresh is turned off; onPageFinished stops
        // the spinner.
        swiperefreshlayout.setRefreshing(true);
        swiperefreshlayout.setEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        webView = (WebView) findViewById(R.id.webview);
        // The client and the bridge must be in place before loadUrl, or the page could finish
        // without getSetting being called and script would not see the "android" object.
        setwebview();
        webView.loadUrl(getIntent().getStringExtra("html"));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setwebview() {
        // webView 配置信息
        //启用数据库
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // DOM 根据webView缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 保存表单数据
        webView.getSettings().setSaveFormData(true);

        //启用地理定位信息
        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptEnabled(true);

        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Every load goes to the network instead of the cache, so the page always reflects the
        // server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setVerticalScrollBarEnabled(true); //垂直滚动条
        webView.setHorizontalScrollBarEnabled(true); //水平滚动条
        //WebViewClient：处理请求界面各种通知&请求事件。

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true takes every link the page tries to follow, so the WebView stays
                // on the page loaded in initView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The settings object always holds channel_pot_id "1" and supplier_ticket_id from
                // the "id" extra, plus three endpoint URLs.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel_pot_id", "1");
                    jsonObject.put("supplier_ticket_id", getIntent().getStringExtra("id"));
                    // The caller must supply an "is_room" extra, since equals is called on it.
                    // With "1" the object gets getPrice, maxDays and startDay; with any other
                    // value it gets date instead.
                    if (getIntent().getStringExtra("is_room").equals("1")) {
                        jsonObject.put("getPrice", Cons.URL.BASE + "/hotel/price");
                        jsonObject.put("maxDays", getIntent().getStringExtra("maxDays"));
                        jsonObject.put("startDay", getIntent().getStringExtra("startDay"));
                    } else {
                        jsonObject.put("date", getIntent().getStringExtra("date"));
                    }
                    jsonObject.put("API_URL", Cons.URL.BASE + "/ticket/detail");
                    jsonObject.put("getDateDetail", Cons.URL.BASE + "/ticket/getDateSess");
                } catch (JSONException e) {
                    // If a put fails, the fields added so far are still sent to the page.
                    e.printStackTrace();
                }
                swiperefreshlayout.setRefreshing(false);
                // The JSON text becomes the call's literal argument, so the page runs
                // getSetting({"channel_pot_id":"1",...}) and gets an object, not a string.
                webView.loadUrl("javascript:getSetting(" + jsonObject.toString() + ")");
                Log.d("webViewloadUrl", "javascript:getSetting(" + jsonObject.toString() + ")");
            }
        });

        setJavaScriptinterface();
    }

    private void setJavaScriptinterface() {
        // Script reaches the bridge as "android", for example android.getPackageInfo(data). Only
        // the @JavascriptInterface methods of JavaScriptinterface are exposed.
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
    }

    /**
     * Wraps the payload in a one-element list, so the "data" extra reads "[payload]", then returns
     * code 1 and closes.
     */
    @JavascriptInterface
    public void hotelBuySoon(String returnData) {
        List<String> test = new ArrayList<>();
        test.add(returnData);
        Intent intent = new Intent();
        intent.putExtra("data", test.toString());
//设置返回码和返回Intent
        this.setResult(1, intent);
        finish();
    }


    /**
     * Not static, so its methods can call setResult and finish on the activity that owns the
     * WebView.
     */
    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void getPackageInfo(String returnData) {
            Log.d("ShopActivityDetailsActivity1", returnData);
            List<String> test = new ArrayList<>();
            test.add(returnData);
            Intent intent = new Intent();
            // Any payload that contains "back" anywhere counts as a cancel: for example "goback"
            // gives code 2 with data "11".
            if (returnData.contains("back")) {
                intent.putExtra("data", "11");
                setResult(2, intent);
            } else {
                // Any other payload is passed on unchanged with code 1; the list only wraps it in
                // brackets for the log line.
                intent.putExtra("data", returnData);
//设置返回码和返回Intent
                Log.d("getPackageInfo", test.toString());

                setResult(1, intent);
            }
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same code 2 and "11" as the "back" case in getPackageInfo, so the caller sees
        // one cancel signal either way.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.putExtra("data", "11");
        this.setResult(2, intent);
        finish();
    }
}
