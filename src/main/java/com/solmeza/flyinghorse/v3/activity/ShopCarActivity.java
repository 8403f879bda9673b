/*
 * Shows the shopping cart by starting a ShopCarFragment inside H5FragmentActivity, with a fixed
 * title and the inherited queryStr passed as arguments.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.os.Bundle;

/**
 * 说明：购物车
 */
public class ShopCarActivity extends H5FragmentActivity {
    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Stored in the inherited h5Fragment field before startFragment receives it.
        h5Fragment = new ShopCarFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{"购物车", queryStr}), true);
    }
}
