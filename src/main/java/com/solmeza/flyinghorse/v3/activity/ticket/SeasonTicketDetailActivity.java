/*
 * Season ticket detail screen. It reuses the package detail page and takes the package id from the
 * intent extra named key.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 季票详情
 */
public class SeasonTicketDetailActivity extends H5Activity {


    @Override
    protected void initEvent(Bundle savedInstanceState) {


        // The extra is read under key, not biz_pt_id; a missing value gives 0.
        String biz_pt_id = getIntent().getExtras().getString("key", "0");

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=package&biz_pt_id=" +biz_pt_id;

        remotePath = "/static/pages/detail.html?1=1&type=package&biz_pt_id=" + biz_pt_id;

        super.initEvent(savedInstanceState);
    }
}
