/*
 * Activity base built on BaseNetActivity that also takes flexible-bar left, title and right
 * clicks; every override here is empty and setContentView returns 0, so subclasses supply layout
 * and behaviour.
 */
package com.solmeza.flyinghorse.common;

import com.bellebex.ultimatefram.view.FlexibleBar;

public class BaseFlexActivity extends BaseNetActivity implements FlexibleBar.OnFlexibleBarClickListener {
    private FlexibleBar mFlexibleBar;

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onLeftClickListener() {

    }

    @Override
    public void onTitleClickListener() {

    }

    @Override
    public void onRightClickListener() {

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }
}
