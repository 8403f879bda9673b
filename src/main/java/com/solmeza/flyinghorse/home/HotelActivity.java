/*
 * Hosts HotelListFrag as its only content, started from initView, and adds no behaviour of its
 * own.
 */
package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.common.BaseFlexActivity;

/**
 * 酒店列表页（路由 HomeHotelListVC）：整页就是 HotelListFrag，请求（/hotel/index）都由它自己发、自己处理。
 */
public class HotelActivity extends BaseFlexActivity {

    @Override
    protected void initView() {
        startFragment(new HotelListFrag());
    }
}
