/*
 * Hosts a RebateListFragment for the team rebate coupon page and passes scan results from
 * CaptureActivity to its rebateScan method.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.content.Intent;
import android.os.Bundle;

import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class RebateListActivity extends H5FragmentActivity {
    public static final String KEY_RIGHT_TXT = "s_right_txt";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        this.h5Fragment = new RebateListFragment();
        // h5Fragment is set here, before any scan result can come back, because onActivityResult
        // casts it back to RebateListFragment.
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{"团队返利券", queryStr}), true);
    }

    /**
     * Unlike MineCardBindActivity, no message id extra is read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code RESULT_SCAN forwards "scan_ret". The cast requires h5Fragment to be a
        // RebateListFragment.
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            ((RebateListFragment) h5Fragment).rebateScan(data.getStringExtra("scan_ret"));
        }
    }

}
