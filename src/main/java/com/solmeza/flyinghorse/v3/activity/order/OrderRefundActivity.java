/*
 * Opens OrderRefundFragment inside this host activity and passes it the fixed "我的退单" title with
 * the query string.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class OrderRefundActivity extends H5FragmentActivity {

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
        h5Fragment = new OrderRefundFragment();
        // Names and values are matched by position, so s_title gets the title and s_query_str gets
        // queryStr.
        startFragment(
                h5Fragment.setArgument(new String[]{"s_title", "s_query_str"},
                        new Object[]{"我的退单", queryStr}), true);
    }
}
