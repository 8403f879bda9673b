/*
 * Shows a package ticket's details in a WebView that loads a bundled HTML page, and takes the
 * options the user picks there on to an order confirmation. When the page finishes loading, its
 * getSetting function receives the biz_pt_id from the "key" extra plus the API URLs. The page then
 * calls getPackageInfo through the "android" bridge. That method stores the name, number, date and
 * sess_ticket in fields and posts /tickets/confirm as request type 1. onResponse then opens
 * SeasonConfirmActivity with the returned data and those stored fields, so it depends on
 * getPackageInfo having run first.
 */
package com.solmeza.flyinghorse.home;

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

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonTicketDetailsActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {

    public TextView tvShopcarNum;
    public SwipeRefreshLayout swiperefreshlayout;
    public LinearLayout linTool;
    public TextView tvTitle;
    public TextView tvBack;
    public TextView tvRight;
    public WebView webView;
    private LinearLayout linHead;

    public String name;
    /**
     * These four fields are written by getPackageInfo and read by onResponse when the confirm
     * request succeeds.
     */
    public String Date;
    public String hotelNum;
    public String sessTicket;
    public List<String> idListKey = new ArrayList<>();
    public List<String> idListVaule = new ArrayList<>();

    /**
     * Puts every argument into Intent extras. Of these, the code here reads only "key"; the title
     * text and the page to load are fixed in initView.
     */
    public static void actionStart(Context context, String title, String key, String name, String A_price, String image, String B_key, String u) {
        Intent intent = new Intent(context, SeasonTicketDetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key", key);
        intent.putExtra("name", name);
        intent.putExtra("price", A_price);
        intent.putExtra("image", image);
        intent.putExtra("biz_sess_id", B_key);
        intent.putExtra("html", u);
        context.startActivity(intent);
    }


    protected int setContentView() {
        return R.layout.activity_details_web;
    }

    protected void initView() {
        linHead = (LinearLayout) findViewById(R.id.lin_tool);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linHead.getLayoutParams();
        // Pushes the header down by the application's stored navBarHeight.
        layoutParams.topMargin = BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(layoutParams);
        findViewById(R.id.view).setVisibility(View.GONE);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(SeasonTicketDetailsActivity.this);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        // The refresh spinner is turned on but swiping is disabled, so the user cannot start a
        // refresh; onRefresh does nothing.
        swiperefreshlayout.setRefreshing(true);
        swiperefreshlayout.setEnabled(false);
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        linTool = (LinearLayout) findViewById(R.id.lin_tool);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("套票详情");
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        webView = (WebView) findViewById(R.id.webview);

        // This dialog stays up until onPageFinished dismisses it.
        showProgressDialog(this);
        setwebview();
        webView.loadUrl("file:///android_asset/package_detail.html");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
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
        //设置滚动条可用
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following any link, so the page stays on
                // the bundled file.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If put throws, the partly filled object is still passed to getSetting below.
                JSONObject jsonobj = new JSONObject();
                try {
                    Log.d("SeasonTicketDetailsActivity", getIntent().getExtras().getString("key") + "?");
                    jsonobj.put("biz_pt_id", getIntent().getExtras().getString("key"));
                    jsonobj.put("API_URL", Cons.URL.BASE + "/tickets/detail");
                    jsonobj.put("getDateDetail", Cons.URL.BASE + "/tickets/getDateDetail");
                    jsonobj.put("channel_pot_id", "1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Calls getSetting on the page with the JSON object written straight into the
                // script as its argument, so the page must define that function.
                webView.loadUrl("javascript:getSetting(" + jsonobj.toString() + ")");
                Log.d("webViewloadUrl", "javascript:getSetting(" + jsonobj.toString() + ")");
                dismissProgressDialog();

            }
        });
        setJavaScriptinterface();
    }

    private void setJavaScriptinterface() {
        // The page reaches getPackageInfo through the global object named "android".
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onConnComplete(String url, int reqType, Object... obj) {
    }

    @Override
    public void onResponse(String response, int reqType, Object... obj) {
        super.onResponse(response, reqType, obj);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Request type 1 is the confirm request sent from getPackageInfo; on success it passes
            // the raw "data" JSON and the stored selections on to the confirm screen.
            if (jsonObject.get("code").equals(200)) {
                switch (reqType) {
                    case 1:
                        dismissProgressDialog();
                        SeasonConfirmActivity.actionStart(SeasonTicketDetailsActivity.this, jsonObject.get("data").toString(), Date, hotelNum, name, getIntent().getStringExtra("key"), sessTicket);
                        break;
                }
            } else if (jsonObject.getString("code").equals("401") || jsonObject.getString("code").equals("501")) {
                ToastTool.showToast(SeasonTicketDetailsActivity.this, jsonObject.get("message").toString());
                startMainEntryAct();

            } else {
                ToastTool.showToast(SeasonTicketDetailsActivity.this, jsonObject.get("message").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed only dismisses the dialog and shows no message.
            dismissProgressDialog();
        }
    }

    public class JavaScriptinterface {
        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getPackageInfo(String data) {
            Log.d("getPackageInfo", data);
            List<String> key_ = new ArrayList<>();
            List<String> value_ = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(data);
                name = object.getString("pt_name");
                key_.add("sign");
                value_.add(NonceStr.getSign());
                key_.add("nonce_str");
                value_.add(NonceStr.getNonceStr());
                key_.add("token");
                value_.add(getToken());
                key_.add("channel_pot_id");
                value_.add("1");
                key_.add("biz_pt_id");
                value_.add(getIntent().getExtras().getString("key"));
                key_.add("pt_number");
                value_.add(object.get("number").toString());
                hotelNum = object.get("number").toString();
                key_.add("date");
                value_.add(object.get("date").toString());
                Date = object.get("date").toString();
                key_.add("sess_ticket");
                value_.add(object.get("sess_ticket").toString());
                sessTicket = object.get("sess_ticket").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing field ends the call before any request or dialog; fields already
                // assigned above keep their new values.
                return;
            }
            // Converts the two lists into eight matching key and value pairs for the confirm
            // request, which returns as request type 1.
            String[] key = key_.toArray(new String[key_.size()]);
            String[] vaule = value_.toArray(new String[value_.size()]);
            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/tickets/confirm", new RequestParams(key, vaule), 1);

        }
    }

}
