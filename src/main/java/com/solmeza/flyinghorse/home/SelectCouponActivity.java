/*
 * Lets the user pick one coupon, or none, from a list built entirely from the coupon_json extra,
 * and returns the choice to the caller. initView parses the coupons, keeps one selected flag per
 * row and marks the row named by the position extra. CouponAdapter draws each coupon with its
 * expandable rule text. Tapping a coupon returns its id, amounts and row index, while tapping the
 * no-coupon row returns "null" for data and position, so the caller can pass the position back
 * later to preselect the same row.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.util.EmptyRecyclerView;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the coupons passed as JSON in the "coupon_json" extra. The choice is returned through
 * setResult with RESULT_CODE_COUPON as the result code.
 */
public class SelectCouponActivity extends BaseNetActivity implements View.OnClickListener {

    private EmptyRecyclerView emptyRecyclerView;
    private ImageView imgNoCoupon;

    /**
     * 按位置点击
     */
    private List<Boolean> selected = new ArrayList<>();
    /**
     * 显示是否使用优惠券
     */
    private boolean selectCoupon = false;

    @Override
    protected int setContentView() {
        return R.layout.frag_select_coupon;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择优惠券");
        imgNoCoupon = (ImageView) findViewById(R.id.img_no_coupon);
        emptyRecyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        emptyRecyclerView.setLayoutManager(layoutManager);
        setOnClick(this, new int[]{R.id.lin_no_coupon, R.id.ictv_back});
        // Each coupon becomes a map of the listed keys; is_show "0" marks its rule text as
        // collapsed at the start.
        List<Map<String, Object>> loadObject = JsonFormat.formatArray(getIntent().getStringExtra("coupon_json").toString(), new String[]{"total_amount", "dis_amount", "need_amount", "biz_voucher_id", "voucher_no", "voucher_name", "voucher_type", "voucher_den_price", "voucher_dis_price", "rule_content", "voucher_stime", "voucher_etime", "voucher_price", "rule_price"});
        for (int i = 0; i < loadObject.size(); i++) {
            selected.add(false);
            loadObject.get(i).put("is_show", "0");
        }

        // The string "null" means no coupon was chosen before; otherwise the extra must be a row
        // index inside the list, so "2" marks the third coupon. The no-coupon row then shows
        // icon_select, while icon_selected on it means no coupon is in use.
        if(!getIntent().getStringExtra("position").equals("null")){
            selectCoupon = true;
            imgNoCoupon.setImageResource(R.drawable.icon_select);
            selected.set(Integer.valueOf(getIntent().getStringExtra("position")), true);
        }else{
            selectCoupon = false;
            imgNoCoupon.setImageResource(R.drawable.icon_selected);
        }

        CouponAdapter couponAdapter = new CouponAdapter(this, loadObject, R.layout.item_seclet_coupon);
        emptyRecyclerView.setAdapter(couponAdapter);
    }

    /**
     * Left empty: the list comes from the intent rather than from a request.
     */
    @Override
    public void onConnComplete(String url, int requestCode, Object... args) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ictv_back:
                finish();
                break;
            case R.id.lin_no_coupon:
                // Flips the no-coupon row's icon and clears the coupon flags; either way the
                // result reports no coupon and the screen closes.
                if (selectCoupon) {
                    imgNoCoupon.setImageResource(R.drawable.icon_select);
                    for (int i = 0; i < selected.size(); i++) {
                        selected.set(i, false);
                    }
                } else {
                    imgNoCoupon.setImageResource(R.drawable.icon_selected);
                }
                selectCoupon = !selectCoupon;
                Intent intent1 = new Intent();
                intent1.putExtra("data", "null");
                intent1.putExtra("position", "null");
                setResult(RESULT_CODE_COUPON, intent1);
                finish();
                break;
        }
    }

    /**
     * Result code the caller checks to recognise this screen's answer, used both for a chosen
     * coupon and for no coupon.
     */
    public static final int RESULT_CODE_COUPON = 3;

    public class CouponAdapter extends UltimateRecycleAdapter {

        public CouponAdapter(Context context, List data, int itemViewId) {
            super(context, data, itemViewId);
        }

        @Override
        protected void convert(Object rawData, UltimateRecycleHolder holder, final int position) {
            final Map<String, Object> item = (Map<String, Object>) rawData;
            int voucher_type = 1;
            if (item.get("voucher_type") != null) {
                voucher_type = Integer.parseInt(item.get("voucher_type").toString());
            }
            // A missing voucher_type counts as 1. Type 2 gets the coupon_dis background with the
            // discount text; types 1 and 3, and any other value, get coupon_dpl with the currency
            // text.
            holder.setBackgroundDrawable(R.id.rel_desc, getResources().getDrawable(1 == voucher_type || 3 == voucher_type ? R.drawable.coupon_dpl : 2 == voucher_type ? R.drawable.coupon_dis : R.drawable.coupon_dpl));
            holder.setText(R.id.text1, getResources().getString(1 == voucher_type || 3 == voucher_type ? R.string.text_rmb : 2 == voucher_type ? R.string.text_discount : R.string.text_rmb));
            holder.setText(R.id.tv_ticket_name, item.get("voucher_name"));
            holder.setText(R.id.tv_price, item.get("voucher_price"));
            holder.setText(R.id.tv_how_much_less, item.get("rule_price").toString());
            String sTime = item.get("voucher_stime").toString();
            // Both validity times arrive as yyyy-MM-dd HH:mm:ss and are shown as yyyy-MM-dd only,
            // joined by a tilde.
            String sTime1 = TimeToDate.getDateStrToDateStr(sTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            String eTime = item.get("voucher_etime").toString();
            String eTime1 = TimeToDate.getDateStrToDateStr(eTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            holder.setText(R.id.tv_time, sTime1 + " ~ " + eTime1);
            holder.setText(R.id.tv_content, item.get("rule_content"));
            // The arrow text and the rule text's visibility both follow the row's is_show flag, so
            // they stay in step whenever the row is redrawn.
            holder.setText(R.id.ictv, getResources().getString(item.get("is_show").equals("0") ? R.string.text_service_down : R.string.text_service_up));
            holder.setVisibility(R.id.tv_content, item.get("is_show").equals("0") ? View.GONE : View.VISIBLE);
            final int positions = position;
            holder.setOnClickListener(R.id.rel_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag inside the shared map itself, so the state survives view
                    // recycling, and notifyItemChanged rebinds only this row.
                    item.put("is_show", item.get("is_show").equals("0") ? "1" : "0");
                    notifyItemChanged(positions);
                }
            });
            holder.setOnClickListener(R.id.lin_select_coupon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.get(position)) {
                        selected.set(position, false);
                    } else {
                        selected.set(position, true);
                    }
                    // The result carries the whole coupon map as text plus its discount amount,
                    // required amount, id and row index, all as strings.
                    Intent intent = new Intent();
                    intent.putExtra("data", item.toString());
                    intent.putExtra("dis_amount", item.get("dis_amount").toString());
                    intent.putExtra("need_amount", item.get("need_amount").toString());// 需求金额
                    intent.putExtra("biz_voucher_id", item.get("biz_voucher_id").toString());// 优惠券id
                    intent.putExtra("position", position + "");// 位置
                    setResult(RESULT_CODE_COUPON, intent);
                    finish();
                }
            });
            // Rows are marked from the selected list, which holds one flag per coupon in the same
            // order as the data.
            if (selected.get(position)) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            } else {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
            }
        }
    }
}
