/*
 * Gives the base web fragment the gift-card list source and local page before its initEvent runs.
 * It then sets the inherited title and hides both the right-hand text and LinView.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 我的礼品卡
 */
public class MineCardListFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        this.path = Cons.SourceUrl.MINECARD_LIST;
        this.remotePath = "/static/pages/eb_minecard.html?1=1";
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setFlexRightTextVisible(View.GONE);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

}
