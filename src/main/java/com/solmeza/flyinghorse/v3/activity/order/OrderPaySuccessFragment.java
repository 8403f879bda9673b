/*
 * Shows the payment success page for the order id taken from its arguments.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.Map;

public class OrderPaySuccessFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> params = getArgument(OrderPaySuccessActivity.KEY_BIZ_ORDER_ID);

        String orderId = UltimateUtils.getString(params.get(OrderPaySuccessActivity.KEY_BIZ_ORDER_ID));
        // The id goes into both URLs; for example, id 7 gives
        // "/static/pages/paysuccess.html?1=1&biz_order_id=7". Both are set before super.initEvent
        // runs.
        path = Cons.SourceUrl.PAY_SUCCESS + "&biz_order_id=" + orderId;
        remotePath = "/static/pages/paysuccess.html?1=1&biz_order_id=" + orderId;
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }

}
