/*
 * Loads the consumption-record page for the card voucher id argument, and hides the right-hand
 * text and LinView.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.Map;

/**
 * 消费记录
 */
public class MineCardFlowFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_card_voucher_id"});
        String card_voucher_id = UltimateUtils.getString(map.get("s_card_voucher_id"));
        // The id is appended to both addresses before super.initEvent runs. With the default "0",
        // the local page becomes "/static/pages/eb_cardflow.html?1=1&card_voucher_id=0".
        this.path = Cons.SourceUrl.MINECARD_FLOW + "&card_voucher_id=" + card_voucher_id;
        this.remotePath = "/static/pages/eb_cardflow.html?1=1&card_voucher_id=" + card_voucher_id;
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setFlexRightTextVisible(View.GONE);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

}
