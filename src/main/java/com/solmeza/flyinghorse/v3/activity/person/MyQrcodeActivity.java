/*
 * Starts a MyQrcodeFragment with a fixed QR-code title. The title and the inherited query string
 * are passed as the "s_title" and "s_query_str" arguments, matched by position.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class MyQrcodeActivity extends H5FragmentActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        this.h5Fragment = new MyQrcodeFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{"我的二维码", queryStr}), true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int setContentView() {
        return 0;
    }
}
