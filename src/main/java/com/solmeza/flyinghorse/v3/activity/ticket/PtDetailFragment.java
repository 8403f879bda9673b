/*
 * Package ticket detail fragment. It reads s_biz_pt_id from its arguments, builds the package
 * detail addresses, then runs DetailFragment's setup and applies the title bar settings.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;

/**
 * 套票详情
 */
public class PtDetailFragment extends DetailFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Example: argument 7 gives /static/pages/detail.html?1=1&type=package&biz_pt_id=7.
        String biz_pt_id = UltimateUtils.getString(getArgument(new String[]{"s_biz_pt_id"}).get("s_biz_pt_id"));

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=package&biz_pt_id=" + biz_pt_id;

        remotePath = "/static/pages/detail.html?1=1&type=package&biz_pt_id=" + biz_pt_id;

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
