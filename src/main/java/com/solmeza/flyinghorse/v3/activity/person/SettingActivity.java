/*
 * Settings screen whose only content is a SettingFrag, started in initEvent after the base setup
 * has run; network task results are ignored.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.person.SettingFrag;

/**
 * 设置
 */
public class SettingActivity extends BaseNetActivity {

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState){

        super.initEvent(savedInstanceState);
        startFragment(new SettingFrag(),true);
    }

    /**
     * Left empty because this screen reacts to no network task.
     */
    @Override
    public void onConnComplete(String asyncTaskName, int code, Object... param) {

    }

}
