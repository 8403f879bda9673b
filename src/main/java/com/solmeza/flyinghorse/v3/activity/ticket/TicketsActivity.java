/*
 * Product list screen fixed to type 0. Unlike HomeSceneCateActivity, it reads no intent extra.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品列表H5
 */
public class TicketsActivity extends H5Activity {



    @Override
    protected void initEvent(Bundle savedInstanceState) {

        path = Cons.SourceUrl.TICKETS + "&type=0";

        remotePath = "/static/pages/tickets.html?1=1&type=0";

        super.initEvent(savedInstanceState);

    }
}
