/*
 * Points mall H5 page. It sets its local and remote addresses before the base setup, then applies
 * the title, hides the lin view and registers title bar clicks.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 积分商城
 */
public class IntegralListFragment extends H5Fragment {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        path = Cons.SourceUrl.INTEGRAL_SHOP;

        remotePath = "/static/pages/integral_list.html?1=1";

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
