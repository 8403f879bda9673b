/*
 * Starts a MineCardFlowFragment for the consumption-record page, passing on the "card_voucher_id"
 * intent extra.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 消费记录
 */
public class MineCardFlowActivity extends H5FragmentActivity {
    public static final String KEY_CARD_VOUCHER_ID = "s_card_voucher_id";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Defaults to "0" when the extra is missing. The value is passed under
        // KEY_CARD_VOUCHER_ID, which MineCardFlowFragment reads by the same string.
        String card_voucher_id = "0";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("card_voucher_id")) {
            card_voucher_id = getIntent().getExtras().getString("card_voucher_id");
        }
        this.h5Fragment = new MineCardFlowFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str", KEY_CARD_VOUCHER_ID}, new Object[]{"消费记录", queryStr, card_voucher_id}), true);
    }

}
