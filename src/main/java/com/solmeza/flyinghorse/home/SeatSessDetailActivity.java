/*
 * Shows a session's detail as a local HTML page in a WebView and hands off to online seat
 * selection. actionStart packs the session, ticket and order values into intent extras, and
 * initView reads the title and page URL from them and loads the page. When loading finishes,
 * onPageFinished calls the page's getSetting function with the session id and API URL. The page
 * calls back through the object registered as "android", whose ticketBuySoon forwards the same
 * extras to OnlineSiteActivity.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内联webview
 */

public class SeatSessDetailActivity extends TicketDetailsWebActivity {

    private LinearLayout linHead;

    /**
     * Every argument travels as a string extra that is read back later by these same keys, so
     * renaming a key breaks both the settings sent to the page and the seat-selection hand-off.
     */
    public static void actionStart(Context context, String Title, String site_sess_id, String name, String html, String biz_ticket_id, String ticket_name, String ticket_sale_price, String ticket_image, String order_date) {
        Intent i = new Intent(context, SeatSessDetailActivity.class);
        i.putExtra("title", Title);
        i.putExtra("id", site_sess_id);
        i.putExtra("name", name);
        i.putExtra("html", html);
        i.putExtra("biz_ticket_id", biz_ticket_id);
        i.putExtra("ticket_name", ticket_name);
        i.putExtra("ticket_sale_price", ticket_sale_price);
        i.putExtra("ticket_image", ticket_image);
        i.putExtra("order_date", order_date);
        context.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        setShopNum(7);
    }

    @Override
    protected void initView() {
        linHead = ((LinearLayout) findViewById(R.id.lin_tool));
        // Pushes the toolbar down by the app's stored navBarHeight so it sits below that area.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) linHead.getLayoutParams();
        ll.topMargin = BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(ll);

        findViewById(R.id.view).setVisibility(View.GONE);
        linTool = (LinearLayout) findViewById(R.id.lin_tool);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        // The refresh spinner serves as a loading indicator while the page loads, but
        // pull-to-refresh is disabled; onPageFinished turns the spinner off.
        swiperefreshlayout.setRefreshing(true);
        swiperefreshlayout.setEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        webView = (WebView) findViewById(R.id.webview);
        showProgressDialog(this);
        // Settings and the JavaScript bridge must be installed before loadUrl so the first page
        // load already sees them.
        setwebview();
        webView.loadUrl(getIntent().getStringExtra("html"));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeatSessDetailActivity.this.finish();
            }
        });

    }

    @Override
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
        //使用自定义webviewclient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops every link in the page from navigating the WebView, so the
                // loaded local page stays in place.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getSetting exists only once the page has finished loading, so the settings are
                // injected here rather than right after loadUrl.
                String param = "channel_pot_id";
                JSONObject params = new JSONObject();
                try {
                    params.put(param, "1");
                    params.put("biz_sess_id", getIntent().getStringExtra("id"));
                    params.put("API_URL", Cons.URL.BASE + "/ticket/sess_detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                swiperefreshlayout.setRefreshing(false);
                // Passes an object literal holding channel_pot_id, biz_sess_id and API_URL, so the
                // page itself can fetch from /ticket/sess_detail.
                webView.loadUrl("javascript:getSetting(" + params.toString() + ")");
                dismissProgressDialog();
                Log.d("webViewloadUrl", "javascript:getSetting(" + params.toString() + ")");
            }

        });
        setJavaScriptinterface();
    }

    private void setJavaScriptinterface() {
        // The page reaches this object under the name android; only methods marked
        // @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(new SeatSessDetailActivity.JavaScriptinterface(this),
                "android");
    }

    public class JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void ticketBuySoon(String params) {
            Log.d("ticketBuySoon", params);
            OnlineSiteActivity.actionStart(SeatSessDetailActivity.this, "在线选座", getIntent().getStringExtra("id"), "", "file:///android_asset/" + "seat_detail.html", getIntent().getStringExtra("biz_ticket_id"), getIntent().getStringExtra("ticket_name"), getIntent().getStringExtra("ticket_sale_price"), getIntent().getStringExtra("ticket_image"), getIntent().getStringExtra("order_date"));
        }
    }
}
