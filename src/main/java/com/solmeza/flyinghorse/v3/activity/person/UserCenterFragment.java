/*
 * User center H5 page. It points the base fragment at the user center addresses, runs the base
 * setup and then applies the title. Its overrides hide the flexible header and leave the status
 * bar to the page itself.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 个人中心
 */
public class UserCenterFragment extends H5Fragment {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Both addresses are set before super.initEvent runs, so that call already sees them.
        path = Cons.SourceUrl.USER_CENTER;

        remotePath = "/static/pages/myself2023.html?1=1";

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }

    /**
     * 显示头部
     *
     * @return true-显示 false-隐藏
     */
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    /**
     * 当前页面不设置状态栏，采用h5自己的
     */
    @Override
    protected boolean canSetSystemBar() {
        return false;
    }
}
