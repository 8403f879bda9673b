/*
 * Reads the order id from the launching intent and opens OrderPaySuccessFragment with it, the
 * fixed title and the query string.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class OrderPaySuccessActivity extends H5FragmentActivity {
    /**
     * Argument key read back by OrderPaySuccessFragment to get the order id.
     */
    public static final String KEY_BIZ_ORDER_ID = "s_biz_order_id";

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

        // Stays "0" without a biz_order_id extra; when the extra is present but mapped to null, it
        // becomes null.
        String biz_order_id = "0";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("biz_order_id"))
            biz_order_id = getIntent().getExtras().getString("biz_order_id");

        h5Fragment = new OrderPaySuccessFragment();
        startFragment(
                h5Fragment.setArgument(new String[]{"s_title", "s_query_str", "s_biz_order_id"},
                        new Object[]{"支付成功", queryStr, biz_order_id}), true);
    }
}
