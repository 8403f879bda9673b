/*
 * Shows the order list web page filtered by the type argument, and can push a reload message into
 * that page.
 */
package com.solmeza.flyinghorse.v3.activity.order;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> params = getArgument(OrderListActivity.KEY_TYPE);

        String type = UltimateUtils.getString(params.get(OrderListActivity.KEY_TYPE));
        // The type is appended to both URLs; for example, type 2 gives
        // "/static/pages/order.html?1=1&type=2".
        path = Cons.SourceUrl.ORDER_LIST + "&type=" + type;
        remotePath = "/static/pages/order.html?1=1&type=" + type;
        super.initEvent(savedInstanceState);
        setFlexTitle(title);

        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
    }

    /**
     * Sends {code: 1, msgid} to the page. Nothing is sent while javaScriptInterface is null.
     */
    public void reload(String msgId) {
        JSONObject json = new JSONObject();
        if (javaScriptInterface != null) {
            try {
                json.put("code", 1);
                json.put("msgid", msgId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            javaScriptInterface.sendToWebView(json);
        }
    }
}
