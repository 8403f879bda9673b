/*
 * Package ticket detail screen. It reads the biz_pt_id intent extra and builds detail addresses
 * with type=package before the base setup.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品详情H5
 */
public class PtDetailActivity extends H5Activity {

    /**
     * Argument key used by the fragment version of this page.
     */
    public static final String KEY_BIZ_PT_ID = "s_biz_pt_id";

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // A missing extra falls back to 0, giving ...&type=package&biz_pt_id=0.
        String biz_pt_id = getIntent().getExtras().getString("biz_pt_id", "0");

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=package&biz_pt_id=" + biz_pt_id;

        remotePath = "/static/pages/detail.html?1=1&type=package&biz_pt_id=" + biz_pt_id;

        super.initEvent(savedInstanceState);
    }
}
