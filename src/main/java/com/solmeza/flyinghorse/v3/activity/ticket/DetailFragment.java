/*
 * Base for the detail fragments that adds a shopping cart button to the title bar. On each resume
 * it pushes the stored cart count to the JS bridge and sends the page a receiveMessage call with
 * the session token. Tapping the cart opens the login screen when no valid session exists,
 * otherwise the shopping cart screen.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.v3.H5Fragment;
import com.solmeza.flyinghorse.v3.activity.ShopCarActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 Fragment
 */
public class DetailFragment extends H5Fragment {


    @Override
    public void onResume() {
        super.onResume();
        if (javaScriptInterface != null) {

            /**更新商品数量*/
            int num = (int) UltimatePreferenceHelper.get("cart_num", new String[]{"i_num"}).get("i_num");

            DetailFragment.this.javaScriptInterface.setCartNum(num);

            /**回到app时通知h5*/
            if (webView!=null){
                // The payload is built before posting; it reaches the page as
                // receiveMessage({"code":200,"action":"applicationEnterBackground","token":<session
                // id>}).
                final JSONObject returnData = new JSONObject();

                try {
                    returnData.put("code", 200);
                    returnData.put("action", "applicationEnterBackground");
                    returnData.put("token", getSessId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {

        super.initView();

        setFlexRightTextColor(getColor(R.color.c_333333));

        // The inflated head_right_car view replaces the right-hand title text, and tvShopCarNum
        // keeps its count label.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_right_car, null);

        tvShopCarNum = (TextView) view.findViewById(R.id.tv_shopcar_num);

        setCustomFlexRightView(view);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();
    }

    @Override
    public void onRightClickListener() {

        // A session id that is empty, the text null, or the text_null_token string all count as
        // logged out.
        if (getSessId().equals("") || getSessId().equals("null") || getSessId().equals(getString(R.string.text_null_token))){

            startActivity(LoginActivity.class,false);

        } else {

            startActivity(ShopCarActivity.class,false);
        }
    }
}
