/*
 * Session detail fragment. It reads s_biz_sess_id from its arguments, builds the sess detail
 * addresses, then runs DetailFragment's setup and applies the title bar settings.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;

/**
 * 商品详情场次
 */
public class SessDetailFragment extends DetailFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // The argument is converted by UltimateUtils.getString before being appended to both
        // addresses.
        String biz_sess_id = UltimateUtils.getString(getArgument(new String[]{"s_biz_sess_id"}).get("s_biz_sess_id"));

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=sess&biz_sess_id=" + biz_sess_id;

        remotePath = "/static/pages/detail.html?1=1&type=sess&biz_sess_id=" + biz_sess_id;

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
