/*
 * Hosts the user center H5 page. After the base initEvent, it creates a UserCenterFragment and
 * starts it with the title 个人中心 and the inherited queryStr.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

/**
 * 个人中心
 */
public class UserCenterActivity extends H5FragmentActivity {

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

        h5Fragment = new UserCenterFragment();

        // Names and values are paired by position: s_title gets the title and s_query_str gets
        // queryStr.
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str"},new Object[]{"个人中心", queryStr}),true);
    }
}
