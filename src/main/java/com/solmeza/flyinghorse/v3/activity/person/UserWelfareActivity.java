/*
 * Hosts the member welfare H5 page. After the base initEvent, it starts a UserWelfareFragment with
 * the title 会员福利 and the inherited queryStr as arguments.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 会员福利
 */
public class UserWelfareActivity extends H5FragmentActivity {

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

        h5Fragment = new UserWelfareFragment();

        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"},new Object[]{"会员福利", queryStr}),true);
    }
}
