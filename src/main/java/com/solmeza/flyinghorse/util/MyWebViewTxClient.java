package com.solmeza.flyinghorse.util;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用内 X5 WebView 的链接处理，与 MyWebViewClient 相同：FeiMa://push 链接走自定义路由，网页在 WebView 中打开，
 * 其他协议交给系统。
 */
public class MyWebViewTxClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return MyWebViewClient.overrideUrlLoading(view.getContext(), url);
    }
}
