/*
 * Turns the inherited order list into the view of every order. It shows the title bar and system
 * bar and sets the page title. openUrl fetches from /order/index with only the session token.
 * loadMore first shows the loading footer, then sends the same request plus the page value held in
 * mPage.
 */
package com.solmeza.flyinghorse.person;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.common.Cons;

/**
 * @ClassName: {@link AllOrderFrag}
 * @Package com.solmeza.flyinghorse.person
 * @Description:  全部订单
 */

public class AllOrderFrag extends MyorderListFrag {
    @Override
    protected boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("全部订单");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE+"/order/index", 1, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), false);
    }

    @Override
    public void loadMore(int position, int count) {
        showOnLoadMore();
        openUrl(Cons.URL.BASE+"/order/index", 1, new RequestParams(new String[]{"token", "page"}, new String[]{getSessId(), mPage}), false);
    }

}
