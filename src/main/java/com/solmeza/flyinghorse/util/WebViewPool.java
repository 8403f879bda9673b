/*
 * Applies one fixed set of X5 WebView settings for pages that call into Java, keep local storage
 * and ask for location; the class keeps no state of its own.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 地图首页等 X5 WebView 的统一设置。
 */
public class WebViewPool {

    /**
     * 开启页面需要的 JavaScript（与 Java 交互）、本地存储、文件访问和定位
     */
    public static void initWebSeting(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationEnabled(true);
        // Geolocation data goes to an app-private directory named geolocation, which getDir
        // creates if it does not exist yet.
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
    }
}
