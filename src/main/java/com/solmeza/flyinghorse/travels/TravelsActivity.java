package com.solmeza.flyinghorse.travels;

import com.solmeza.flyinghorse.common.BaseNetActivity;

/**
 * 旅游一侧的通用 Fragment 容器（游记、攻略、分享），由框架的跳转 extras 打开。
 */
public class TravelsActivity extends BaseNetActivity {

    @Override
    public void onConnComplete(String response, int flag, Object... tag) {
        // 本页不发请求，数据都由所承载的 Fragment 自己请求和处理
    }

    @Override
    protected int setContentView() {
        // 跳转 extras："what_ultimate_key"="key_ultimate_frag_jump"，"ultimate_jump_class"=Fragment 类；
        // UltimateActivity 在 onCreate 里建出该 Fragment，其余 extras 原样成为它的 arguments。
        // 用应用的基类而不是框架的 SingleActivity，是为了登记在 ActivityCollector 里（退出登录时一并关闭）。
        return 0;
    }

    @Override
    protected void initView() {
        // 没有布局：跳转的 Fragment 已由 UltimateActivity 放进 android.R.id.content
    }
}
