/*
 * Points the base web fragment at the points-detail source and its local page before calling its
 * initEvent. It then sets the inherited title, hides LinView and registers the flexible click
 * listener.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class IntegralDetailFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        this.path = Cons.SourceUrl.MY_INTEGRAL;
        this.remotePath = "/static/pages/integral_detail.html?1=1";
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

}
