/*
 * Shows the voucher ticket list as a web page: the two page paths are set before the base
 * initEvent runs, and the header title, hidden view and click listener are set after it.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class VoucherListFragment extends H5Fragment {
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        path = Cons.SourceUrl.VOUCHER_TICKETS;
        remotePath = "/static/pages/voucher_tickets.html?1=1";
        super.initEvent(savedInstanceState);
        setFlexTitle(title);
        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }
}
