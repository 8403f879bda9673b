/*
 * Session detail screen. It reads the biz_sess_id intent extra and builds detail addresses with
 * type=sess before the base setup.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品详情H5(场次详情)
 */
public class SessDetailActivity extends H5Activity {

    public static final String KEY_BIZ_SESS_ID = "s_biz_sess_id";

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Example: 12 gives /static/pages/detail.html?1=1&type=sess&biz_sess_id=12; a missing
        // extra gives 0.
        String biz_sess_id = getIntent().getExtras().getString("biz_sess_id", "0");

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=sess&biz_sess_id=" + biz_sess_id;

        remotePath = "/static/pages/detail.html?1=1&type=sess&biz_sess_id=" + biz_sess_id;

        super.initEvent(savedInstanceState);
    }
}
