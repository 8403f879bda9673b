package com.solmeza.flyinghorse.service;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.BaseNetActivity;

/**
 * 客服电话页：整页是 ServiceCallFrag（/customer/phone）。
 * 子类（留言咨询、场馆相册）覆写 initEvent 换成自己的 Fragment，不调用 super。
 */
public class ServiceCallActivity extends BaseNetActivity {

    @Override
    public void onConnComplete(String response, int flag, Object... tag) {
        // 本页不发请求，数据都由所承载的 Fragment 自己请求和处理
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        // 没有布局，Fragment 直接放进 android.R.id.content，在 initEvent 里加入
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        startFragment(new ServiceCallFrag());
    }
}
