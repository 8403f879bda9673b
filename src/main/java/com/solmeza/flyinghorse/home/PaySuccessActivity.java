/*
 * Shows the payment result screen for the order id passed in "biz_order_id", without a back arrow
 * and with a "完成" button on the right that closes it. Tapping order details opens that order, and
 * the buy button returns to MainActivity and closes this screen. Any completed request is read as
 * a cart count and stored in preferences.
 */
package com.solmeza.flyinghorse.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.person.MyOrderDetailsActivity;
import com.solmeza.flyinghorse.util.IconFontTextview;

import java.util.Map;

/**
 * description：支付成功页面
*/

public class PaySuccessActivity extends BaseNetActivity implements View.OnClickListener {

    public static void actionStart(FragmentActivity context,String order_id){
        Intent intent = new Intent(context,PaySuccessActivity.class);
        intent.putExtra("biz_order_id",order_id);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_pay_success;
    }

    @Override
    protected void initView() {
        IconFontTextview ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        // The back arrow is hidden, so the right-hand "完成" button or the buy button is how the
        // user leaves this screen.
        ictvBack.setVisibility(View.GONE);

        IconFontTextview right = (IconFontTextview) findViewById(R.id.tv_right);
        right.setText("完成");
        right.setTextColor(0xFFE4AB66);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("支付结果");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        setOnClick(this,R.id.tv_order_details, R.id.tv_buy,R.id.tv_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_order_details:

                // Opens the order detail screen for the same order id this screen was started
                // with.
                MyOrderDetailsActivity.actionStart(this, getIntent().getStringExtra("biz_order_id"));
                break;
            case R.id.tv_buy:
                // This screen is finished after starting MainActivity, so it is not left behind it
                // on the back stack.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.tv_right:
                finish();
                break;
        }
    }

    @Override
    public void onConnComplete(String result, int resultCode, Object... args) {

        // Takes the "num" field of the response and saves it under app_info / s_shop_num, the same
        // key the seat screen writes.
        Map<String, Object> shopnumMap = JsonFormat.formatJson(result, "num");
        editPreference("app_info",new String[]{"s_shop_num"},new Object[]{shopnumMap.get("num").toString()});
    }

    @Override
    public void onError(String error, int resultCode, Object... args) {

    }
}
