/*
 * Shows the order list page for the type given in the launching intent, and tells that page to
 * refresh once an evaluation started from it finishes.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.content.Intent;
import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class OrderListActivity extends H5FragmentActivity {
    public static final String KEY_TYPE = "s_type";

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

        // Defaults to "0" when the intent has no type extra.
        String type = "0";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type"))
            type = getIntent().getExtras().getString("type");

        h5Fragment = new OrderListFragment();
        startFragment(
                h5Fragment.setArgument(new String[]{"s_title", "s_query_str", "s_type"},
                        new Object[]{"我的订单", queryStr, type}), true);
    }

    /**
     * Only RESULT_OK under OrderEvaluateActivity.REQUEST_CODE is handled: the returned msg_id is
     * passed to reload. The cast relies on h5Fragment having been set to an OrderListFragment in
     * initEvent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case OrderEvaluateActivity.REQUEST_CODE:
                        ((OrderListFragment) h5Fragment).reload(data.getStringExtra("msg_id"));
                        break;
                }
                break;
        }
    }
}
