/*
 * Hosts the travel section: it builds a Toolbar in code, installs it as the action bar and starts
 * TravelMainFragment, which supplies the content. Its own layout id is 0.
 */
package com.solmeza.flyinghorse.v3.travels;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.solmeza.flyinghorse.common.BaseActivity;

public class TravelMainActivity extends BaseActivity {
    Toolbar toolbar = null;

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        startFragment(new TravelMainFragment(),true);
    }
}
