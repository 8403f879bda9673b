/*
 * Shows a web page in a swipe-refresh web view inside a fragment, titled from its arguments or
 * from the page itself. initEvent reads a title, a URL and a designated flag from the fragment
 * arguments, configures the view, and registers a JavaScript bridge named "android". It then
 * either loads the URL directly or sends it through openUrl with key/value parameters, and in that
 * case onConnComplete loads the "content" field of the response. Every navigation is routed by the
 * web view client: push-scheme links go to the app router, app pages stay in the view, and
 * anything else goes to an outside viewer. Back steps through web history before falling back to
 * the base behaviour.
 */
package com.solmeza.flyinghorse.person;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.MyWebViewClient;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementFrag extends UltimateNetFrag {

    public static final String KEY_URL = "s_url";
    public static final String KEY_TITLE = "s_title";
    public static final String DESIGNATED_URL = "b_designated";
    public static final String PARAMS_KEYS = "keys";
    public static final String PARAMS_VALUES = "values";

    protected SwipeRefreshWebView webView;

    Map<String, Object> argument = null;

    @Override
    public void initView() {
        webView = (SwipeRefreshWebView) findViewById(R.id.refresh_webView);

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        // The map holds only these three keys, and the branch below unboxes DESIGNATED_URL, so
        // callers must supply it as a Boolean.
        argument = getArgument(new String[] { KEY_TITLE, KEY_URL, DESIGNATED_URL });
        setFlexTitle(UltimateUtils.getString(argument.get(KEY_TITLE)));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小
        webView.getSettings().setSaveFormData(true);// 保存表单数据
        webView.getSettings().setGeolocationEnabled(true);// 启用地理定位
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        webView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);// 支持通过js打开新窗口
        webView.getSettings().setBlockNetworkImage(false);// 是否显示网络图像
        webView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
        webView.setHorizontalScrollBarEnabled(true);// 显示横向滚动条

        // The single-column layout is applied only below KitKat; newer versions keep the default
        // layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        // A JavaScript interface becomes visible to pages loaded after it is added, so registering
        // it before the first load lets that first page call adgo.
        setJavaScriptinterface();

        // When true, the URL is loaded as given; when false, openUrl is called with a
        // RequestParams built from the parallel "keys" and "values" string arrays in the
        // arguments, and the reply arrives in onConnComplete.
        if ((Boolean) argument.get(DESIGNATED_URL)) {
            webView.loadUrl(argument.get(KEY_URL));
        } else {
            openUrl(UltimateUtils.getString(argument.get(KEY_URL)),
                    new RequestParams(getArguments().getStringArray(PARAMS_KEYS), getArguments().getStringArray(PARAMS_VALUES)));

        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the bar title only when no title argument was
                // passed.
                if (UltimateUtils.getString(argument.get(KEY_TITLE)).isEmpty()) {
                    setFlexTitle(title);
                }
            }
        });

        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                    //自定义路由
                    ArouterUriKey.Go(url.replace("feima", "FeiMa"));
                } else if (H5Activity.isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    // 外部页面交给浏览器，不带本页的 JS 接口
                    try {
                        // If no installed app can open the URL, the exception is printed and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL stops the web view from navigating by itself, so
                // the explicit loadUrl in the app-page branch is the only way the view moves to a
                // new page.
                return true;
            }
        });
    }

    /**
     * 后退的时候返回上一個页面。不是直接finish
     */
    @Override
    public void onLeftClickListener() {
        // 返回前一个页面
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            super.onLeftClickListener();
        }
    }

    @Override
    public void onConnComplete(String content, int requestCode, Object[] parme) {
        // The JSON reply is reduced to its "content" and "title" fields, and only "content" is
        // passed on to the view as page data.
        Map<String, Object> map = JsonFormat.formatJson(content, new String[] { "content", "title" });
        webView.loadData(map.get("content"));
    }

    private void setJavaScriptinterface() {
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
    }

    public class JavaScriptinterface {
        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity c) {
            context = c;
        }

        @JavascriptInterface
        public void adgo(String value) {
            String schemaStr = "";
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("schema")) {
                    schemaStr = json.getString("schema");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(schemaStr)) {
                ArouterUriKey.Go(schemaStr);
            }
        }
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_useragreement;
    }

}
