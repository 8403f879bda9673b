/*
 * Keeps its intent's queryStr extra and declares an H5Fragment field, with no layout or views of
 * its own.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class H5FragmentActivity extends BaseNetActivity {

    @Override
    protected int setContentView() {
        return 0;
    }

    public H5Fragment h5Fragment = null;
    public String queryStr = "";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("queryStr")) {
            // queryStr stays empty when the intent has no extras or has no such key.
            queryStr = getIntent().getExtras().getString("queryStr");
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onConnComplete(String strContent, int what, Object... obj) {

    }
}
