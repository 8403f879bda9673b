/*
 * Shows the refund orders web page, with its own title bar and the line view hidden.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;
import android.view.View;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class OrderRefundFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Both locations are set before super.initEvent, so they are in place when the base method
        // runs.
        path = Cons.SourceUrl.ORDER_REFUND;
        remotePath = "/static/pages/order_refund.html?1=1";
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }
}
