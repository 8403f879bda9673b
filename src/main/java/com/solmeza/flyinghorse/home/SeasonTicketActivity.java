/*
 * Hosts SeasonTicketFrag as its only content, started from initView, and adds no behaviour of its
 * own.
 */
package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.common.BaseFlexActivity;

/**
 * 套票列表页（路由 HomeSeasonTicketVC）：整页就是 SeasonTicketFrag，请求（/tickets/index）都由它自己发、自己处理。
 */
public class SeasonTicketActivity extends BaseFlexActivity {

    @Override
    protected void initView() {
        startFragment(new SeasonTicketFrag());
    }
}
