/*
 * Refund-order list: it reuses MyorderListFrag and only changes the request, fetching the
 * refund-list endpoint with tag 1 both for the first page and for later pages.
 */
package com.solmeza.flyinghorse.person;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.common.Cons;

public class RefundFrag extends MyorderListFrag{
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/order/index_refund", 1,
                new RequestParams(new String[]{"token"}, new String[]{this.getSessId()}),false);
    }

    @Override
    public void loadMore(int pageIndex, int pageSize) {
        showOnLoadMore();
        // The page sent is the inherited mPage field, not the pageIndex parameter.
        RequestParams params = new RequestParams(new String[]{"token", "page"},
                new String[]{this.getSessId(), mPage});
        openUrl(Cons.URL.BASE + "/order/index_refund", 1, params,false);
    }
}
