/*
 * Starts an IntegralDetailFragment whose title depends on the "type" intent extra.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class IntegralDetailActivity extends H5FragmentActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // With no extras or no "type" key, type stays empty and the default branch picks the
        // balance title; only "integral" selects the points title.
        String type = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            type = getIntent().getExtras().getString("type");
        }
        String title;
        switch (type) {
            case "integral":
                title = "我的积分";
                break;
            default:
                title = "我的余额";
                break;
        }
        this.h5Fragment = new IntegralDetailFragment();
        // The fragment receives no type argument, so both titles load the same page.
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{title, queryStr}), true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int setContentView() {
        return 0;
    }
}
