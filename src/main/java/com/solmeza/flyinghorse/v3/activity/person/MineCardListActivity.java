/*
 * Starts a MineCardListFragment with a fixed gift-card title and the inherited query string as its
 * two arguments.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 我的礼品卡
 */
public class MineCardListActivity extends H5FragmentActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        this.h5Fragment = new MineCardListFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"}, new Object[]{"我的礼品卡", queryStr}), true);
    }

}
