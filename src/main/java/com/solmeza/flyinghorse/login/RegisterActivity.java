package com.solmeza.flyinghorse.login;

import com.solmeza.flyinghorse.common.BaseFlexActivity;

/**
 * 注册 / 找回密码页：整页是 RegisterFrag，extra "type" 选模式（"1" 找回密码，"2" 注册，RegisterFrag 从本页 Intent 读取）。
 * 滑块验证弹窗把上下文强转成本类并回调 smsSend；验证码、注册、找回密码的请求都由 RegisterFrag 发、自己处理。
 */
public class RegisterActivity extends BaseFlexActivity {

    @Override
    protected void initView() {
        // startFragment 以类的简单名作 tag，smsSend 据此找回这个 Fragment
        startFragment(new RegisterFrag());
    }

    /**
     * 滑块验证通过后由验证弹窗调用，转给 RegisterFrag 去请求短信验证码
     *
     * @param offset 滑块返回的偏移量
     */
    public void smsSend(String offset) {
        RegisterFrag registerFrag = (RegisterFrag) getSupportFragmentManager()
                .findFragmentByTag(RegisterFrag.class.getSimpleName());
        registerFrag.smsSend(offset);
    }
}
