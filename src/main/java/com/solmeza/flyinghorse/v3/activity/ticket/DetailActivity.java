/*
 * Product detail screen as a plain H5 activity. It sets the detail page's local and remote
 * addresses, then runs the base setup, which must come after them.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品详情H5
 */
public class DetailActivity extends H5Activity {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        path = Cons.SourceUrl.TICKET_DETAIL;

        remotePath = "/static/pages/detail.html?1=1";

        super.initEvent(savedInstanceState);
    }
}
