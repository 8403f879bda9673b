/*
 * Hosts the physical-card activation page in a MineCardBindFragment and hands scan results from
 * CaptureActivity back to it.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.content.Intent;
import android.os.Bundle;

import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 绑定实体卡
 */
public class MineCardBindActivity extends H5FragmentActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        this.h5Fragment = new MineCardBindFragment();
        // h5Fragment is assigned here before the fragment starts, and onActivityResult later casts
        // it back to MineCardBindFragment.
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{"激活实体卡", queryStr}), true);
    }

    /**
     * Both scan extras pass unchanged to mineCardScan, where they become the scan_ret and msgid
     * fields of the message sent to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code RESULT_SCAN forwards the scan. The cast requires h5Fragment to still be a
        // MineCardBindFragment.
        if (resultCode == CaptureActivity.RESULT_SCAN) {
            ((MineCardBindFragment) h5Fragment).mineCardScan(data.getStringExtra("scan_ret"), data.getStringExtra("s_msgid"));
        }
    }

}
