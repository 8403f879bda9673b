/*
 * Reads the order id and message id from the launching intent, opens OrderEvaluateFragment with
 * both, and later ends with a RESULT_OK carrying the message id back to whoever started it.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class OrderEvaluateActivity extends H5FragmentActivity {
    public static final String KEY_BIZ_ORDER_ID = "s_biz_order_id";
    public static final String KEY_ACTIVITY_MSG_ID = "s_activity_msg_id";
    /**
     * OrderListActivity matches on this code in onActivityResult to pick up the msg_id returned by
     * setResult.
     */
    public static final int REQUEST_CODE = 9999;
    /**
     * Left null when the intent has no activity_msg_id extra, and that null is then passed on to
     * the fragment.
     */
    private String activityMsgId;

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
        String biz_order_id = "0";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("biz_order_id"))
                biz_order_id = getIntent().getExtras().getString("biz_order_id");
            if (getIntent().getExtras().containsKey("activity_msg_id"))
                activityMsgId = getIntent().getExtras().getString("activity_msg_id", "0");
        }

        h5Fragment = new OrderEvaluateFragment();
        startFragment(
                h5Fragment.setArgument(new String[]{"s_title", "s_query_str", "s_biz_order_id", "s_activity_msg_id"},
                        new Object[]{"订单评价", queryStr, biz_order_id, activityMsgId}), true);
    }

    /**
     * Called by OrderEvaluateFragment once its submit request completes: it shows a toast, returns
     * msgId under "msg_id" with RESULT_OK, and closes this activity.
     */
    public void setResult(String msgId) {
        showToast("评价成功");

        Intent intent = new Intent();
        intent.putExtra("msg_id", msgId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
