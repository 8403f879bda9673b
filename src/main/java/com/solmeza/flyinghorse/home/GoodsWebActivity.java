/*
 * Hosts a WebView detail page for either a goods item or a ticket package, choosing between them
 * by the "title" extra. Once the page has loaded, it calls the page's JavaScript getSetting with
 * the session, the item id and the API endpoint. Through the "android" bridge, the page can then
 * ask the activity to post a ticket-confirm request. Every completed request ends in a success
 * toast.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.ToastTool;

public class GoodsWebActivity extends BaseNetActivity {

    private TextView tvTitle;
    private TextView tvBack, tvRight;
    private WebView webView;

    /**
     * The title is not only display text. initView and setwebview compare it with two fixed titles
     * to decide which page to load and which JavaScript call to make, so callers must pass one of
     * those exact strings.
     */
    public static void actionStart(Context context, String title, String id) {
        Intent intent = new Intent(context, GoodsWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_details_web;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setTextColor(0xFF333333);
        tvRight.setText(getString(R.string.text_ic_shopcar));
        // The shopping-cart icon on the right is hidden for the ticket-package page only.
        if (getIntent().getStringExtra("title").equals("套票详情")) {
            tvRight.setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.webview);
        setwebview();
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setwebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A title matching neither fixed string loads no page at all, and later steps find nothing
        // to configure.
        if (getIntent().getStringExtra("title").equals("商品详情")) {
            webView.loadUrl(BaseApplication.goodsHost + "/goodDetail.html");
        } else if (getIntent().getStringExtra("title").equals("套票详情")) {
            webView.loadUrl(BaseApplication.goodsHost + "/index.html");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires after each finished load, and getSetting is called with one
                // comma-joined string. For goods it is, for example,
                // "S,42,<BASE>/home/goods/goods/detail", where S is the inherited sess_id and 42
                // is the id extra. The ticket variant puts "2" between the id and the endpoint.
                if (getIntent().getStringExtra("title").equals("商品详情")) {
                    webView.loadUrl("javascript:getSetting('" + sess_id + "," + getIntent().getStringExtra("id") + "," + Cons.URL.BASE + "/home/goods/goods/detail')");
                } else if (getIntent().getStringExtra("title").equals("套票详情")) {
                    webView.loadUrl("javascript:getSetting('" + sess_id + "," + getIntent().getStringExtra("id") + ",2," + Cons.URL.BASE + "/tickets/detail')");
                }
                Log.d("GoodsWebActivity", url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("GoodsWebActivity", url);
                return true;
            }
        });
        // The page reaches the methods below as window.android.
        webView.addJavascriptInterface(new JavaScriptinterface(this),"android");
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void inCar(String packageInfo) {
            Log.d("goodsinCar", packageInfo);
        }

        @JavascriptInterface
        public void buySoon(String packageInfo) {
            Log.d("goodsbuySoon", packageInfo);
        }

        @JavascriptInterface
        public void getPackageInfo(String number, String date) {
            openUrl(Cons.URL.BASE + "/tickets/confirm",
                    new RequestParams(new String[]{"token", "channel_id", "ticket_id", "number", "date"}, new String[]{getToken(), "2", getIntent().getStringExtra("id"), number, date}), 2);
            Log.d("getPackageInfo", number + "/" + date);
        }
    }

    /**
     * The toast appears for every completed request, without looking at result or status.
     */
    @Override
    public void onConnComplete(String result, int status, Object... args) {
        ToastTool.showToast(this, "下单成功");
    }
}
