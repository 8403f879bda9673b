/*
 * Shows the shopping cart web page with a title bar whose right-hand "删除" button forwards each tap
 * to the page's own delete action.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class ShopCarFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Both page locations are assigned before super.initEvent, so they are already set when
        // the base method runs; title is only used after that call returns.
        path = Cons.SourceUrl.SHOP_CAR;
        remotePath = "/static/pages/shopcar.html?1=1";
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setFlexRightTextColor(getColor(R.color.c_333333));
        setFlexRightText(getString(R.string.text_ic_delete) + "删除");

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }

    @Override
    public void onRightClickListener() {
        // A tap is silently dropped while the page bridge or its WebView is still null; the script
        // call is posted to the UI thread because a WebView must be driven from there.
        if (javaScriptInterface != null && javaScriptInterface.mWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    javaScriptInterface.mWebView.loadUrl("javascript:vm.btnAction('删除')");
                }
            });
        }
    }

}
