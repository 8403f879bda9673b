package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.common.BaseNetActivity;

/**
 * 套票列表页（路由 HomeSeasonTicketVC）：整页就是 SeasonTicketFrag，请求都由它自己发。
 */
public class SeasonTicketActivity extends BaseNetActivity {

    @Override
    public void onConnComplete(String response, int flag, Object... tag) {
        // 本页不发请求，/tickets/index 的结果由 SeasonTicketFrag 处理
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
        startFragment(new SeasonTicketFrag());
    }
}
