package com.solmeza.flyinghorse.service;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.BaseFlexActivity;

/**
 * 客服电话页：整页是 ServiceCallFrag（/customer/phone，由它自己请求）；没有布局，Fragment 直接放进 android.R.id.content。
 * 子类（留言咨询、场馆相册）覆写 initEvent 换成自己的 Fragment，不调用 super。
 */
public class ServiceCallActivity extends BaseFlexActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        startFragment(new ServiceCallFrag());
    }
}
