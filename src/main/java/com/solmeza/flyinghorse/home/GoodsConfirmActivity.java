/*
 * Order confirmation screen. initView binds the product image, name, quantity, amount and price
 * views, sets the page title, and registers back and confirm taps with onClick. onClick drops a
 * tap that ButtonUtils reports as a fast repeat on the same view id, and a tap on back closes the
 * screen. onConnComplete does nothing.
 */
package com.solmeza.flyinghorse.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.IconFontTextview;

/**
 * 介绍: 确认订单
 */
public class GoodsConfirmActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * These views are bound in initView, but no code here fills them.
     */
    private ImageView imageView;
    private TextView tvTitle, tvName, tvNum, tvMoney, tvPrice;
    private IconFontTextview ictvBack;

    @Override
    public void onConnComplete(String result, int requestCode, Object... param) {

    }

    @Override
    protected void initView() {
        ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("确认订单");

        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvName = (TextView) findViewById(R.id.tv_name);
        imageView = (ImageView) findViewById(R.id.img);

        setOnClick(this, new int[]{R.id.ictv_back, R.id.tv_confirm});
    }

    @Override
    public void onClick(View v) {
        // An early return here means a quick second tap on back is dropped before the switch is
        // reached.
        if(ButtonUtils.isFastDoubleClick(v.getId())){
            return;
        }
        switch (v.getId()) {
            case R.id.ictv_back:
                finish();
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_goods_confirm;
    }
}
