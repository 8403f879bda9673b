/*
 * Shows a web page in a WebView and connects it to the app, loading the page from a local file or
 * from a server. initEvent sets up the click handlers and configures the WebView through
 * setwebview, then picks the source. It uses the local file only when the version file has
 * content, the application flags allow it and the page file exists; otherwise it uses the debug or
 * release server root plus remotePath. Link clicks go through a client that routes push links,
 * keeps app pages in the WebView and sends other links to other apps. Each resume sends the cart
 * count and the token to the page through the JavaScript bridge.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.MyWebViewClient;
import com.solmeza.flyinghorse.v3.JavaScriptInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Activity extends BaseNetActivity implements View.OnClickListener {

    public ImageView fabBack, fabCart;
    public WebView webView;
    public String path = "";
    /**
     * Appended to the server root chosen in initEvent whenever the local page is not used.
     */
    public String remotePath = "";
    public RelativeLayout relRight;
    public TextView tvShopCarNum;

    @Override
    protected int setContentView() {
        return R.layout.activity_details_web_h5;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen comes back to the front.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // javaScriptInterface stays null until setJavaScriptinterface has run, so nothing reaches
        // the page before the bridge exists.
        if (javaScriptInterface != null) {
            // Reads the cart count stored under preference cart_num, field i_num. The cast unboxes
            // the value, so it must be stored as an Integer.
            int cartNum = (int) UltimatePreferenceHelper.get("cart_num",
                    new String[]{"i_num"}).get("i_num");
            javaScriptInterface.setCartNum(cartNum);
            if (webView != null) {
                // Message for the page's receiveMessage function, such as
                // {"code":200,"action":"applicationEnterBackground","token":...}. If a put fails,
                // the partly filled object is still sent.
                final JSONObject returnData = new JSONObject();
                try {
                    returnData.put("code", 200);
                    returnData.put("action", "applicationEnterBackground");
                    returnData.put("token", getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // loadUrl on a WebView has to run on the UI thread; runOnUiThread runs it at once
                // when the caller is already there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON text is inserted as a JavaScript object literal, so the page
                        // must define a global receiveMessage.
                        webView.loadUrl("javascript:receiveMessage("
                                + returnData.toString() + ")");
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        relRight = (RelativeLayout) findViewById(R.id.rel_right);
        webView = (WebView) findViewById(R.id.webview);
        fabBack = (ImageView) findViewById(R.id.fab_back);
        fabCart = (ImageView) findViewById(R.id.fab_cart);
        tvShopCarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        // bringToFront moves each view to the top of its parent's drawing order, so these controls
        // draw above their siblings.
        fabBack.bringToFront();
        relRight.setVisibility(View.VISIBLE);
        relRight.bringToFront();
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnClick(this, R.id.fab_back, R.id.fab_cart);
        // The WebView is configured and the bridge attached before either loadUrl below.
        setwebview();
        // The split happens before queryStr is appended. For example, path "/data/www/a.html?id=1"
        // gives the file "/data/www/a.html" to check.
        String[] array = this.path.split("\\?");
        File pages = new File(array[0]);
        // A version file that exists and has non-empty content is one of the conditions for using
        // local pages.
        File fileVersion = new File(Cons.SourceUrl.VERSION);
        String s = fileVersion.exists() ? IOUtil.getFileContent(fileVersion)
                : "";
        // The extra is joined with '&', so it only works as an extra parameter when path and
        // remotePath already contain '?'. For example, "a.html?id=1" plus "b=2" becomes
        // "a.html?id=1&b=2".
        if (getIntent().getExtras().containsKey("queryStr")) {
            path = path + "&"
                    + getIntent().getExtras().getString("queryStr");
            remotePath = remotePath
                    + "&"
                    + getIntent().getExtras().getString("queryStr");
        }
        // All four conditions must hold for the file load. If any one fails, such as a missing
        // page file, the remote URL is loaded instead.
        if (!TextUtils.isEmpty(s)
                && BaseApplication.isWww
                && (!BaseApplication.isZipDown)
                && pages.exists()) {
            webView.loadUrl("file://" + path);
        } else {
            // Debug builds use the test root and all other builds use the official one. remotePath
            // is appended as is, with no separator added.
            String _root = CommonTool.isDebugVersion(this) ? Cons.URL.TEST_ : Cons.URL.OFFICIAL_;

            StringBuffer buffer = new StringBuffer(_root);
            buffer.append(remotePath);
            String url = buffer.toString();
            webView.loadUrl(url);
        }

    }

    /**
     * Enables JavaScript, DOM storage, file access and zoom, and turns caching off. It then
     * installs the chrome and view clients and finally the bridge; the page can only call into the
     * app after that last step.
     */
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

        // The single-column layout is applied only below KitKat.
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

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // push links are routed inside the app instead of loaded
                if (!url.contains("feima://push") && !url.contains("FeiMa://push")) {
                    // App pages are loaded in this WebView; anything else is opened in another
                    // app.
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
     * Returns true for any file: URL and for URLs whose host matches, ignoring case, the host of
     * either the test root or the official root. URLs without a host, such as "tel:123", return
     * false and are therefore opened externally.
     */
    public static boolean isAppPage(String url) {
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
     * If no installed app handles the URL, the exception is printed and the click has no further
     * effect.
     */
    private void openExternally(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge that the page sees as the JavaScript object android; onResume also uses it to pass
     * the cart count.
     */
    JavaScriptInterface javaScriptInterface = null;

    private void setJavaScriptinterface() {
        javaScriptInterface = new JavaScriptInterface(this, webView);
        webView.addJavascriptInterface(javaScriptInterface, "android");
    }

    @Override
    public void onConnComplete(String strContent, int what, Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_back: {
                finish();
                break;
            }
            case R.id.fab_cart: {
                // A token that is empty, the text "null" or the app's null-token string counts as
                // signed out and opens the login screen.
                if (getToken().equals("") || getToken().equals("null") || getToken().equals(getString(R.string.text_null_token))) {
                    startActivity(LoginActivity.class, false);
                } else {
                    // Passes the queryStr extra on to the cart screen under the same key.
                    startActivity(ShopCarActivity.class, new String[]{"queryStr"},
                            new Object[]{getIntent().getExtras().getString("queryStr")}, false);
                }
                break;
            }
            default:
                break;
        }
    }

}
