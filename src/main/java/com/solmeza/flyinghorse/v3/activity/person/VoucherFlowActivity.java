/*
 * Hosts the voucher consumption record page. After the base initEvent, it starts a
 * VoucherFlowFragment with the title 券消费记录 and the inherited queryStr as arguments.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 卡券消费明细
 */
public class VoucherFlowActivity extends H5FragmentActivity {

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView()  {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState){

        super.initEvent(savedInstanceState);


        h5Fragment = new VoucherFlowFragment();

        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"},new Object[]{"券消费记录", queryStr}),true);
    }
}
