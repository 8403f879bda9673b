/*
 * Decides per URL whether the WebView loads it. FeiMa links are handed to ArouterUriKey.Go, web,
 * file, about, javascript and data URLs load in place, and any other scheme is sent to the system
 * through ACTION_VIEW.
 */
package com.solmeza.flyinghorse.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内系统 WebView 的链接处理：FeiMa://push 链接走自定义路由，网页和本地文件在 WebView 中打开，
 * 其他协议（tel:、mailto: 等）交给系统。
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrlLoading(view.getContext(), url);
    }

    /**
     * 系统 WebView 与 X5 WebView（MyWebViewTxClient）共用的链接处理
     *
     * @return true 表示链接已处理，WebView 不再加载
     */
    static boolean overrideUrlLoading(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("feima".equalsIgnoreCase(scheme)) {
            ArouterUriKey.Go("FeiMa" + url.substring(scheme.length()));
            return true;
        }
        // Returning false lets the WebView load the URL itself. A URL with no scheme is left to
        // the WebView as well.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            // If no app can open the link it is only logged. The method still returns true, so the
            // WebView does not try to load a scheme it cannot handle.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w("MyWebViewClient", "no app for " + url);
        }
        return true;
    }
}
