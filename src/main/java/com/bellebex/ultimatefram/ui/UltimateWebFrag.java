/*
 * A fragment that shows a web page in a pull-to-refresh web view built in code rather than from a
 * layout. It is set up from two arguments: the URL and whether refresh is allowed. initEvent sets
 * the bar's left text to close, applies the refresh flag, loads the URL and registers a key
 * listener, so Back moves through page history before leaving. Pause and resume are passed to the
 * web view, which is destroyed in onDestroy. getWebView returns null while no view exists.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;

/**
 * 通用Web页面加载页面
 * <p>
 * use static arguments and new Instance and start frag.
 */
public class UltimateWebFrag extends UltimateNetFrag implements View.OnKeyListener {
    /**
     * 加载Web页面的Url地址[String]
     */
    public static final String K_WEB_URL = "s_web_load_url";
    /**
     * 是否允许web页面下拉刷新[boolean]
     */
    public static final String K_WEB_REFRESH_ENABLE = "b_refresh_enable";
    /**
     * Set to true when the view is built and to false in onDestroyView; getWebView checks it.
     */
    private boolean mIsWebViewAvailable;
    private SwipeRefreshWebView mWebView;

    @Override
    protected View setCustomContentView() {
        // If the view is created again while the fragment is kept, the earlier web view is
        // destroyed before being replaced.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new SwipeRefreshWebView(getContext());
        mIsWebViewAvailable = true;
        return mWebView;
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        //Do nothing.
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        getFlexibleBar().getLeftTextView().setTypeface(null);
        setFlexLeftText(R.string.text_close);
        // The Boolean cast is unboxed into the boolean parameter, so a null value for this key
        // throws a NullPointerException.
        mWebView.setRefreshEnable((Boolean) getArgument(new String[]{K_WEB_REFRESH_ENABLE})
                .get(K_WEB_REFRESH_ENABLE));
        mWebView.loadUrl(getArgument(new String[]{K_WEB_URL}).get(K_WEB_URL));
        mWebView.addWebViewOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press moves back one page rather than two. Returning
        // true consumes the key; every other key or action returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView.getWebView().canGoBack()) {// 返回上一页面
                mWebView.getWebView().goBack();
            } else {// 退出H5界面
                onLeftClickListener();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // On pause, super runs before the web view is paused. On resume, the web view resumes
        // before super.
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before super, so getWebView returns null during teardown. The
        // instance itself is kept until onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 获取WebView引用
     *
     * @return 不在View生命周期返回Null
     */
    public SwipeRefreshWebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    @Override
    public void onConnComplete(String tag, int code, Object... ext) {

    }
}
