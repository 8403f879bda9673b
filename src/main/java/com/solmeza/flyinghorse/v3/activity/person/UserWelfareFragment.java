/*
 * Member welfare H5 page. It sets its local and remote addresses, runs the base setup, then shows
 * the passed title, hides the lin view and hooks up title bar clicks.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

/**
 * 会员福利
 */
public class UserWelfareFragment extends H5Fragment {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Set before super.initEvent so that the base setup already sees both addresses.
        path = Cons.SourceUrl.USER_WELFARE;

        remotePath = "/static/pages/fuli.html?1=1";

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }
}
