/*
 * Order-form screen that other screens open through actionStart. initView finds the title, name,
 * date and address text views, sets the title text and registers this activity for taps on the
 * confirm and back ids. In onClick, the back id closes the screen.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.IconFontTextview;

public class HorsemanshipConfirmActivity extends BaseNetActivity implements View.OnClickListener {

    private IconFontTextview ictvBack;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvDate;
    private TextView tvAddress;

    @Override
    protected int setContentView() {
        return R.layout.activity_horsemanship_confirm;
    }

    /**
     * Builds an explicit Intent with no extras, so the opened screen gets no data from its caller.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, HorsemanshipConfirmActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Drops repeat taps on the same view id that come in too quickly.
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.ictv_back:
                finish();
                break;


        }

    }

    @Override
    public void onConnComplete(String url, int type, Object... values) {

    }

    @Override
    protected void initView() {
        ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("填写订单");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        setOnClick(this, R.id.tv_confirm,R.id.ictv_back);
    }
}
