/*
 * Hotel detail screen. It reads the supplier_ticket_id intent extra and builds the detail page
 * addresses with type=hotel before the base setup.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品详情H5
 */
public class HotelDetailActivity extends H5Activity {

    /**
     * Argument key used by the fragment version of this page.
     */
    public static final String KEY_SUPPLIER_TICKET_ID = "s_supplier_ticket_id";

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Example: id 42 gives /static/pages/detail.html?1=1&type=hotel&supplier_ticket_id=42; a
        // missing extra gives 0.
        String supplier_ticket_id = getIntent().getExtras().getString("supplier_ticket_id", "0");

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=hotel&supplier_ticket_id=" + supplier_ticket_id;

        remotePath = "/static/pages/detail.html?1=1&type=hotel&supplier_ticket_id=" + supplier_ticket_id;

        super.initEvent(savedInstanceState);
    }
}
