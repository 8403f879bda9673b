/*
 * Voucher flow H5 page. It sets its local and remote addresses before the base setup, then applies
 * the title, hides the lin view and registers title bar clicks.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 我的代金券流水
 */
public class VoucherFlowFragment extends H5Fragment {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        path = Cons.SourceUrl.VOUCHER_FLOW;

        remotePath = "/static/pages/voucher_flow.html?1=1";

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
