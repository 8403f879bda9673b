/*
 * Shows the activity list screen by starting a ShopActivityFrag from initView, so the list, its
 * requests and its clicks all live in that fragment.
 */
package com.solmeza.flyinghorse.home.activity;

import com.solmeza.flyinghorse.common.BaseNetActivity;

public class ShopActivity extends BaseNetActivity {

    @Override
    public void onConnComplete(String result, int request, Object[] params) {

    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        startFragment(new ShopActivityFrag());
    }
}
