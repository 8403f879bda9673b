/*
 * Wraps a CompatWebView in a pull-to-refresh layout, so a swipe reloads the current content and
 * the spinner follows page load progress. init configures the web view settings and installs a
 * chrome client that shows the spinner below 100% progress and hides it at 100%. It then adds the
 * web view as the content and registers this class as its own refresh listener. onRefresh reloads
 * either the current URL or, for HTML shown as a data URL, the decoded markup. The remaining
 * methods pass settings, clients, key listeners and lifecycle calls through to the inner web view.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.nio.charset.Charset;

/**
 * 可下拉刷新的WebView
 */
public class SwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private CompatWebView mWb;

    /**
     * Holds the settings fetched from the inner web view in init.
     */
    public WebSettings wbs;

    public SwipeRefreshWebView(Context context) {
        this(context, null);
    }

    public SwipeRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));

        mWb = new CompatWebView(getContext());

        wbs = mWb.getSettings();
        mWb.getSettings().setBuiltInZoomControls(true);
        mWb.getSettings().setDomStorageEnabled(true);
        mWb.getSettings().setDatabaseEnabled(true);
        mWb.getSettings().setUseWideViewPort(true);
        mWb.getSettings().setLoadWithOverviewMode(true);
        mWb.getSettings().setSaveFormData(true);
        mWb.getSettings().setGeolocationEnabled(true);
        mWb.getSettings().setDomStorageEnabled(true);
        mWb.getSettings().setSupportMultipleWindows(true);
        mWb.getSettings().setJavaScriptEnabled(true);

        mWb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Replacing this client through setWebChromeClient removes the progress hook, so the
        // spinner then no longer tracks loading.
        mWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    setRefreshing(false);
                } else {
                    // Checking isRefreshing first avoids calling setRefreshing(true) again on
                    // every progress update below 100.
                    if (!isRefreshing()) {
                        setRefreshing(true);
                    }
                }
            }

        });

        mWb.getSettings().setDomStorageEnabled(true);
        mWb.getSettings().setDatabaseEnabled(true);
        mWb.getSettings().setUseWideViewPort(true);
        mWb.getSettings().setLoadWithOverviewMode(true);
        mWb.getSettings().setSaveFormData(true);
        mWb.getSettings().setGeolocationEnabled(true);
        mWb.getSettings().setDomStorageEnabled(true);
        mWb.getSettings().setSupportMultipleWindows(true);
        mWb.getSettings().setJavaScriptEnabled(true);

        addView(mWb);

        setRefreshEnable(true);
    }

    public void loadUrl(Object url) {
        // A URL that fails RequestNet.checkUrl is ignored and nothing is loaded.
        if (RequestNet.checkUrl(url)) {
            mWb.loadUrl(String.valueOf(url));
        }
    }

    public void loadData(Object data) {
        // The argument is converted with toString, and null is passed when it is empty. The
        // content is loaded as HTML with a UTF-8 charset and no base URL.
        mWb.loadDataWithBaseURL(null, UltimateUtils.isEmpty(data) ? null :data.toString(), "text/html;charset=UTF-8", null, null);
    }

    @Override
    public void onRefresh() {
        String contentUrl = mWb.getUrl();
        if (!UltimateUtils.isEmpty(contentUrl)) {
            // Content loaded through loadData reports a data URL. Its payload after the first
            // comma is decoded and reloaded, so "data:text/html,<p>hi</p>" reloads "<p>hi</p>".
            if (contentUrl.startsWith("data:text/html",0)){
                int comma = contentUrl.indexOf(",");
                String payload = Uri.decode(contentUrl.substring(comma + 1));
                // The payload is always URL-decoded first. When the header before the comma ends
                // in ;base64, it is then Base64-decoded and read as UTF-8.
                if (comma >= 0 && contentUrl.substring(0, comma).endsWith(";base64")) {
                    payload = new String(Base64.decode(payload, Base64.DEFAULT), Charset.forName("UTF-8"));
                }
                loadData(payload);
            }else {
                loadUrl(contentUrl);
            }
        }else {
            // With no current URL there is nothing to reload, so the spinner started by the swipe
            // is turned off here.
            setRefreshing(false);
        }
    }

    /**
     * Disabling also removes the listener and stops a running spinner. Enabling registers this
     * view as the listener, as init does at construction.
     */
    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
        if (enable) {
            setOnRefreshListener(this);
        } else {
            setOnRefreshListener(null);
            setRefreshing(false);
        }
    }

    public WebSettings getSettings() {
        return mWb.getSettings();
    }


    public WebView getWebView() {
        return mWb;
    }

    public void addJavascriptInterface(Object obj, String interfaceName) {
        mWb.addJavascriptInterface(obj, interfaceName);
    }

    public void setWebViewClient(WebViewClient client) {
        mWb.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWb.setWebChromeClient(client);
    }

    public void addWebViewOnKeyListener(View.OnKeyListener listener) {
        mWb.addOnKeyListener(listener);
    }

    public void addWebViewClient(WebViewClient webViewClient) {
        mWb.addWebViewClient(webViewClient);
    }

    /**
     * onPause and onResume pass the host's lifecycle to the inner web view.
     */
    public void onPause() {
        mWb.onPause();
    }

    public void onResume() {
        mWb.onResume();
    }

    public void destroy() {
        mWb.destroy();
    }
}
