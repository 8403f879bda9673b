/*
 * Ticket detail fragment. It reads both ids from one getArgument call, builds the normal detail
 * addresses, then runs DetailFragment's setup, which adds the cart button and the resume
 * notification.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;

import java.util.Map;

/**
 * 门票详情
 */
public class TicketDetailFragment extends DetailFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // One call fetches both keys into a map that is then read twice.
        Map<String, Object> argument = getArgument(new String[]{"s_supplier_ticket_id",  "s_supplier_base_id"});

        String supplier_ticket_id = UltimateUtils.getString(argument.get("s_supplier_ticket_id")),
            supplier_base_id = UltimateUtils.getString(argument.get("s_supplier_base_id"));

        // Example: ticket 3 and base 9 give the query
        // &type=normal&supplier_ticket_id=3&supplier_base_id=9 on both addresses.
        path = Cons.SourceUrl.TICKET_DETAIL + "&type=normal&supplier_ticket_id=" + supplier_ticket_id + "&supplier_base_id=" + supplier_base_id;

        remotePath = "/static/pages/detail.html?1=1&type=normal&supplier_ticket_id=" + supplier_ticket_id + "&supplier_base_id=" + supplier_base_id;

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
