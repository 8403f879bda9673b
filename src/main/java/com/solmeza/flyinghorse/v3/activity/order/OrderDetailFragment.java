/*
 * Shows the web page for one order, built from the order id in its arguments, and lets a long
 * press on an image in the page save that image.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class OrderDetailFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The id is appended to both URLs; for example, an id of 5 gives remotePath
        // "/static/pages/orderdetail.html?1=1&biz_order_id=5".
        String orderId = UltimateUtils.getString(getArgument(OrderDetailActivity.KEY_BIZ_ORDER_ID).get(OrderDetailActivity.KEY_BIZ_ORDER_ID));
        path = Cons.SourceUrl.ORDER_DETAIL + "&biz_order_id=" + orderId;
        remotePath = "/static/pages/orderdetail.html?1=1&biz_order_id=" + orderId;
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();

        // Long press on an image saves it to the device
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only image hits are handled here; returning false for any other hit leaves the
                // long press to the normal handling.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String picUrl = result.getExtra();

                    // The saved name is "FMSC_ORDER_" followed by the id, for example
                    // FMSC_ORDER_5.
                    ImageUtils.saveImage(getActivity(), picUrl, "FMSC_ORDER_" + orderId);
                    return true;
                }
                return false;
            }
        });
    }
}
