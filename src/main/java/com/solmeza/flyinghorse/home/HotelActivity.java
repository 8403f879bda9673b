package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.common.BaseNetActivity;

/**
 * 酒店列表页（路由 HomeHotelListVC）：整页就是 HotelListFrag，请求都由它自己发。
 */
public class HotelActivity extends BaseNetActivity {

    @Override
    public void onConnComplete(String response, int flag, Object... tag) {
        // 本页不发请求，/hotel/index 的结果由 HotelListFrag 处理
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        startFragment(new HotelListFrag());
    }
}
