package com.solmeza.flyinghorse.v3.activity.diy;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 自选套票（H5 页 h5/diy.html），由 DiyActivity 承载
 */
public class DiyFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Both locations are set before super.initEvent, which appends the query and loads one of them.
        path = Cons.SourceUrl.DIY;
        remotePath = Cons.SourceUrl.DIY_REMOTE;
        super.initEvent(savedInstanceState);
        setFlexTitle(title);
        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }
}
