/*
 * Hosts the online seat selection page. It reads biz_sess_id from the intent and starts a
 * SeatDetailFragment with the title 在线选座, queryStr and the session id.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 在线选座
 */
public class SeatDetailActivity extends H5FragmentActivity {

    public static final String KEY_BIZ_SESS_ID = "s_biz_sess_id";

    @Override
    protected void initEvent(Bundle bundle) {
        super.initEvent(bundle);

        // Falls back to 0 when the intent has no extras or no biz_sess_id entry.
        String sess_id = getIntent().getExtras() != null && getIntent().getExtras().containsKey("biz_sess_id") ?
                    getIntent().getExtras().getString("biz_sess_id") : "0";

        h5Fragment = new SeatDetailFragment();

        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str", "s_biz_sess_id"},new Object[]{"在线选座", queryStr, sess_id}), true);

    }

}
