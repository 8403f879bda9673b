/*
 * Hotel detail fragment. It reads s_supplier_ticket_id from its arguments, builds the hotel detail
 * addresses and then runs DetailFragment's setup, which brings the cart button and the resume
 * notification with it.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;

/**
 * 酒店详情
 */
public class HotelDetailFragment extends DetailFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // UltimateUtils.getString turns the raw argument into the string used in both addresses,
        // for example 42 yields supplier_ticket_id=42.
        String supplier_ticket_id = UltimateUtils.getString(getArgument(new String[]{"s_supplier_ticket_id"}).get("s_supplier_ticket_id"));

        path = Cons.SourceUrl.TICKET_DETAIL + "&type=hotel&supplier_ticket_id=" + supplier_ticket_id;

        remotePath = "/static/pages/detail.html?1=1&type=hotel&supplier_ticket_id=" + supplier_ticket_id;

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
