/*
 * Ticket detail screen. It reads two intent extras, the ticket id and the base id, and builds
 * detail addresses with type=normal before the base setup.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品详情H5
 */
public class TicketDetailActivity extends H5Activity {

    /**
     * Argument keys used by the fragment version of this page.
     */
    public static final String KEY_SUPPLIER_TICKET_ID = "s_supplier_ticket_id";

    public static final String KEY_SUPPLIER_BASE_ID = "s_supplier_base_id";

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Each extra defaults to 0 on its own when missing.
        String supplier_ticket_id = getIntent().getExtras().getString("supplier_ticket_id", "0"),
            supplier_base_id = getIntent().getExtras().getString("supplier_base_id", "0");

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=normal&supplier_ticket_id=" + supplier_ticket_id + "&supplier_base_id=" + supplier_base_id;

        // Example: ticket 3 and base 9 give
        // /static/pages/detail.html?1=1&type=normal&supplier_ticket_id=3&supplier_base_id=9.
        remotePath = "/static/pages/detail.html?1=1&type=normal&supplier_ticket_id=" + supplier_ticket_id + "&supplier_base_id=" + supplier_base_id;

        super.initEvent(savedInstanceState);
    }
}
