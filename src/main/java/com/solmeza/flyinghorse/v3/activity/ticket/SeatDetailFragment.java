/*
 * Seat selection fragment. It reads s_biz_sess_id from its arguments, builds the seat detail
 * addresses and then runs DetailFragment's setup and title bar settings.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;

/**
 * 在线选座跳转
 */
public class SeatDetailFragment extends DetailFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        String biz_sess_id = UltimateUtils.getString(getArgument(new String[]{"s_biz_sess_id"}).get("s_biz_sess_id"));

        path = Cons.SourceUrl.SEAT_DETAIL + "&biz_sess_id="+biz_sess_id;

        // Example: session 12 gives /static/pages/seat_detail.html?1=1&biz_sess_id=12.
        remotePath = "/static/pages/seat_detail.html?1=1&biz_sess_id="+biz_sess_id;

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();
    }

}
