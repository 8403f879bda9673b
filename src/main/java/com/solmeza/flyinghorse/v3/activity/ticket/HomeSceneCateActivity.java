/*
 * Product list H5 screen filtered by the intent extra type. It appends the type to both addresses
 * before the base setup runs.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品列表H5
 */
public class HomeSceneCateActivity extends H5Activity {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Example: type 3 gives remotePath /static/pages/tickets.html?1=1&type=3; a missing extra
        // becomes 0.
        String type = getIntent().getExtras().getString("type","0");

        path = Cons.SourceUrl.TICKETS + "&type=" + type;

        remotePath = "/static/pages/tickets.html?1=1&type=" + type;

        super.initEvent(savedInstanceState);
    }
}
