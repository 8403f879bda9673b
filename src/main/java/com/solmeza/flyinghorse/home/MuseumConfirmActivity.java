/*
 * Shows an order confirmation screen for a single ticket, a hotel room, or several tickets, with
 * optional linked items and boat add-ons. It prices the order with at most one of three discounts
 * and submits it for payment. initView fills the header from intent extras, reads the "response"
 * extra for vouchers, activities and tm_amount, and picks a default discountType. openUrl posts
 * the confirm request with id 1; its reply sets needPay, LineDiscount, linked items, salon
 * options, pay methods and the visitor. calculatePrice reruns whenever discountType, a linked item
 * or a quantity changes, reading those shared fields. The order button validates add-ons through
 * Boat(), posts request 2, and its reply opens the success screen or starts a payment.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.MuseumSpecialBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.MyOrderActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.FormatFloat;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the ids registered in initView. Adapter rows register their
 * own listeners instead.
 */
public class MuseumConfirmActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * Parsed first from the "response" extra in initView, then replaced by the confirm reply in
     * onResponse case 1. calculatePrice, Boat() and order submission all read whichever one is
     * current.
     */
    private MuseumSpecialBean Bean;

    private TextView tvDate;
    private TextView tvNeedMoney;
    private TextView tvPrice;
    private TextView tvNum;
    private TextView tvTicketName;
    private TextView tvSite;
    private TextView tvMoneyReduce;
    private TextView tvMoneyTotal;
    private TextView tvMoneyFullReduce;
    private TextView tvMoneyCoupon;
    private TextView tvMoneyStill;

    private TextView tvNullVisitor;
    private RecyclerView recyclerViewTicket;
    private RecyclerView recyclerViewBoat;
    private TextView tvVisitorName;
    private TextView tvVisitorTel;
    private TextView tvVisitorId;
    private LinearLayout linTicket;
    private LinearLayout linVisitorInfo;
    private LinearLayout linSpecial;
    private LinearLayout linBoat;

    private TextView tvTitle;

    /**
     * Lists the linked items through TicketConfirmAdapter, whose quantity and show flags feed
     * calculatePrice and the submitted ticket entries.
     */
    public MaxRecyclerView recyclerView;
    private ImageView Img;
    /**
     * Lists the payment methods through PayAdapter, which writes the chosen method into payType.
     */
    private MaxRecyclerView recyclerViewPay;

    @Override
    protected void onResume() {
        super.onResume();

    }

    private ImageView imgTmSelect;
    private LinearLayout linTm;

    @Override
    public void openUrl() {
        // The dialog shown here is dismissed in onResponse after any reply code, or when the reply
        // fails to parse as JSON.
        showProgressDialog(this);

        /**
         * 验证订单
         */
        //多张票详情
        String biz_ticket_id = getIntent().getStringExtra("biz_ticket_id");
        // The biz_ticket_id extra holds either one ticket id or a JSON object with a "ticket"
        // array carrying a marker prefix. The presence of the marker selects the multi-ticket
        // request shape.
        if (biz_ticket_id.contains("多张票")) {
            // Strips the marker so the rest parses as JSON, then keeps only its "ticket" key.
            Map<String, Object> map = JsonFormat.formatJson(biz_ticket_id.replace("多张票", ""), "ticket");
            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // The sign, nonce_str and token entries appear in every request this activity builds.
            // Here channel_pot_id is the fixed "1", whereas the single-ticket branches send the
            // channel_pot_id extra.
            names.add("sign");
            values.add(NonceStr.getSign());
            names.add("nonce_str");
            values.add(NonceStr.getNonceStr());
            names.add("token");
            values.add(getToken());
            names.add("channel_pot_id");
            values.add("1");
            // Kept in a field because the order button rebuilds the same ticket[n] entries from
            // this list when the order is submitted.
            mapTickets = JsonFormat.formatArray(map.get("ticket"), "biz_ticket_id");
            // Each ticket gets its own index with quantity "1" and the shared date extra. For
            // example, two tickets produce ticket[0][biz_ticket_id], ticket[0][ticket_number],
            // ticket[0][date], and the same three keys under ticket[1].
            for (int n = 0; n < mapTickets.size(); n++) {
                names.add(String.format("ticket[%s][biz_ticket_id]", n));
                values.add(mapTickets.get(n).get("biz_ticket_id").toString());
                names.add(String.format("ticket[%s][ticket_number]", n));
                values.add("1");
                names.add(String.format("ticket[%s][date]", n));
                values.add(getIntent().getStringExtra("date"));

            }
            // Recorded so that, at submit time, linked items are numbered after the main tickets.
            // With three tickets here, the first linked item becomes ticket[3].
            ticketNum = mapTickets.size();
            // names and values grow in lockstep, one add each, so index k of one array pairs with
            // index k of the other in RequestParams.
            String[] Names = names.toArray(new String[names.size()]);
            String[] Values = values.toArray(new String[values.size()]);
            // Request id 1 routes the reply to case 1 in onResponse, which loads prices, linked
            // items, add-ons, pay methods and the visitor.
            openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(
                    Names,
                    Values), 1);
        } else {
            // isHotel is only set in initView, when the date extra equals "hotel_date". This
            // branch therefore depends on initView having run before this call.
            if (isHotel) {
                // A hotel booking sends a start and an end date for ticket[0] instead of one use
                // date, with the quantity taken from the ticket_num extra.
                ticketNum = 1;
                openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(
                        new String[]{"sign", "nonce_str", "token", "ticket[0][biz_ticket_id]", "ticket[0][ticket_number]", "channel_pot_id", "ticket[0][start_date]", "ticket[0][end_date]"},
                        new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), getIntent().getStringExtra("biz_ticket_id"), getIntent().getStringExtra("ticket_num"), getIntent().getStringExtra("channel_pot_id"), hotelStartDate, hotelEndDate}), 1);

            } else {
                // A plain single ticket: one entry at index 0, with quantity and date taken from
                // the intent extras.
                ticketNum = 1;
                openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(
                        new String[]{"sign", "nonce_str", "token", "ticket[0][biz_ticket_id]", "ticket[0][ticket_number]", "channel_pot_id", "ticket[0][date]"},
                        new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), getIntent().getStringExtra("biz_ticket_id"), getIntent().getStringExtra("ticket_num"), getIntent().getStringExtra("channel_pot_id"), getIntent().getStringExtra("date")}), 1);
            }
        }

    }

    @Override
    public void onConnComplete(String json, int requestId, Object... objects) {

    }

    /**
     * Binds views, fills the ticket header from intent extras, and sets up the voucher, activity
     * and tm discount rows from the "response" extra. It then chooses the default discountType and
     * shows the liaison row when the order type calls for it.
     */
    @Override
    protected void initView() {
        linBoat = findViewById(R.id.lin_boat);
        recyclerViewBoat = findViewById(R.id.recy_boat);
        recyclerViewBoat.setLayoutManager(new LinearLayoutManager(this));
        // The checkbox is the only place isAgreement changes, and the order button refuses to
        // submit until it is true. Unchecking also shows the must-agree toast.
        CheckBox checkBox = findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isAgreement = true;
                } else {
                    isAgreement = false;
                    showToast(getResources().getString(R.string.text_must_agreement));

                }
            }

        });

        recyclerViewPay = findViewById(R.id.recyclerView_pay);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewPay.setLayoutManager(linearLayoutManager);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager1);

        recyclerViewTicket = findViewById(R.id.recyclerView_ticket);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        recyclerViewTicket.setLayoutManager(linearLayoutManager2);
        linTicket = findViewById(R.id.lin_ticket);
        tvDate = findViewById(R.id.tv_date);
        //支付金额
        tvNeedMoney = findViewById(R.id.tv_need_money);
        tvPrice = findViewById(R.id.tv_money);
        tvNum = findViewById(R.id.tv_num);


        Img = findViewById(R.id.img);
        tvTicketName = findViewById(R.id.tv_name);
        tvSite = findViewById(R.id.tv_site);

        tvMoneyReduce = findViewById(R.id.tv_money_reduce);
        tvMoneyTotal = findViewById(R.id.tv_money_total);
        tvMoneyFullReduce = findViewById(R.id.tv_money_full_reduce);
        tvMoneyCoupon = findViewById(R.id.tv_money_coupon);
        tvMoneyStill = findViewById(R.id.tv_money_still);
        //优惠券
        linCoupon = findViewById(R.id.lin_coupon);
        linCoupon1 = findViewById(R.id.lin_coupon1);
        tvCouponNum = findViewById(R.id.tv_coupon_num);
        linFullReduce = findViewById(R.id.lin_full_reduce);
        linMoney = findViewById(R.id.lin_money);
        // The literal string "null" in ticket_site_name selects the one-row header layout for a
        // single ticket or a hotel. Any other value switches to the list built from the
        // ticket_result extra.
        if (getIntent().getStringExtra("ticket_site_name").equals("null")) {
            recyclerViewTicket.setVisibility(View.GONE);
            linTicket.setVisibility(View.VISIBLE);
            // The date extra "hotel_date" marks a hotel order. The real stay dates then come from
            // the start_date and end_date extras, which openUrl and the order button later send as
            // ticket[0][start_date] and ticket[0][end_date].
            if (getIntent().getStringExtra("date").toString().equals("hotel_date")) {
                tvTicketName.setText(getIntent().getStringExtra("hotel_name") + "(" + getIntent().getStringExtra("ticket_name") + ")");

                isHotel = true;
                hotelStartDate = getIntent().getStringExtra("start_date");
                hotelEndDate = getIntent().getStringExtra("end_date");
                tvDate.setText("入住日期：" + hotelStartDate + " ~ " + hotelEndDate);

                // The number of nights is the day difference between the two parsed yyyy-MM-dd
                // dates. Check-in and check-out on consecutive days gives 1.
                int days = TimeToDate.differentDays(TimeToDate.getStringToDate(hotelStartDate, "yyyy-MM-dd"), TimeToDate.getStringToDate(hotelEndDate, "yyyy-MM-dd"));
                tvSite.setText(String.format("共住%s晚", days));

            } else {
                tvDate.setText("使用日期：" + getIntent().getStringExtra("date"));
                tvTicketName.setText(getIntent().getStringExtra("ticket_name"));

            }

            ImageUtils.showUrlImage(getApplicationContext(), "1",
                    getIntent().getStringExtra("ticket_image"), Img);
            // The count and price come straight from extras as strings, so what is shown is
            // exactly what the caller passed.
            tvNum.setText("x" + getIntent().getStringExtra("ticket_num") + "");
            tvPrice.setText(getString(R.string.text_rmb) + getIntent().getStringExtra("ticket_sale_price"));
        } else {
            linTicket.setVisibility(View.GONE);
            recyclerViewTicket.setVisibility(View.VISIBLE);

            // Parses the ticket_result JSON array into maps holding only the listed keys.
            // TicketAdapter reads ticket_name, site_name, ticket_sale_price, ticket_image,
            // ticket_check_stime and sess_name from them.
            List<Map<String, Object>> result = JsonFormat.formatArray(getIntent().getStringExtra("ticket_result"), "scene_name", "sess_name", "site_name", "ticket_name", "ticket_image", "ticket_check_stime", "ticket_sale_price");
            recyclerViewTicket.setAdapter(new TicketAdapter(this, result, R.layout.item_shopcar_confirm));
        }
        tvNullVisitor = findViewById(R.id.tv_null_visitor);
        tvVisitorName = findViewById(R.id.tv_visitor_name);
        tvVisitorTel = findViewById(R.id.tv_visitor_tel);
        tvVisitorId = findViewById(R.id.tv_visitor_id);
        linVisitorInfo = findViewById(R.id.lin_visitor_info);
        linSpecial = findViewById(R.id.lin_special);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("确认订单");

        imgGuideSelect = findViewById(R.id.img_guide_select);
        tvInvoice = findViewById(R.id.tv_invoice);
        tvInvoiceHead = findViewById(R.id.tv_invoice_head);
        tvInvoiceTel = findViewById(R.id.tv_invoice_tel);
        tvInvoiceAccount = findViewById(R.id.tv_invoice_account);
        tvInvoiceNum = findViewById(R.id.tv_invoice_num);
        tvInvoiceAddress = findViewById(R.id.tv_invoice_address);
        tvInvoiceOnline = findViewById(R.id.tv_invoice_online);
        tvInvoiceType = findViewById(R.id.tv_invoice_type);

        linInvoiceInfo = findViewById(R.id.lin_invoice_info);
        linCompany = findViewById(R.id.lin_company);

        etRemark = findViewById(R.id.et_remark);
        linLiaison = findViewById(R.id.lin_liaison_main);
        tvLiasion = findViewById(R.id.tv_liaison);

        linActivity = findViewById(R.id.lin_activity);
        tvActivityName = findViewById(R.id.tv_activity_name);
        tvActivityDesc = findViewById(R.id.tv_activity_desc);

        imgCouponSelect = findViewById(R.id.img_coupon_select);
        imgActivitySelect = findViewById(R.id.img_activity_select);

        linTm = findViewById(R.id.lin_tm);
        tvTmReduce = findViewById(R.id.tv_tm_reduce);
        imgTmSelect = findViewById(R.id.img_tm_select);

        // Every id listed here is routed to onClick below. Views inside adapter rows, such as the
        // plus and minus buttons, are wired separately in each adapter's convert.
        setOnClick(MuseumConfirmActivity.this, R.id.tv_agreement, R.id.lin_invoice, R.id.lin_coupon, R.id.ictv_back, R.id.img_guide_select, R.id.lin_visitor_info, R.id.tv_null_visitor, R.id.tv_order, R.id.lin_info, R.id.lin_liaison_main, R.id.img_activity_select, R.id.img_coupon_select, R.id.img_tm_select);


        // Filled now so that calculatePrice and the liaison check below can run before any confirm
        // reply arrives.
        Bean = gson.fromJson(getIntent().getStringExtra("response"), MuseumSpecialBean.class);

        Map<String, Object> datamap = null;
        Map<String, Object> map_vouchers = null;//优惠券
        String[] vouchers = {"total", "list"};

        Map<String, Object> map_activities = null;//活动
        String[] activities = {"total", "list"};

        String tm_amount = "";
        String[] data = {"valid_vouchers", "valid_activities", "tm_amount"};
        // If the response extra is not valid JSON, the maps stay null and the null checks below
        // skip the voucher and activity setup. tm_amount stays "", which hides the tm row.
        try {
            datamap = JsonFormat.formatJson(new JSONObject(getIntent().getStringExtra("response")).get("data"), data);
            map_vouchers = JsonFormat.formatJson(datamap.get("valid_vouchers"), vouchers);
            map_activities = JsonFormat.formatJson(datamap.get("valid_activities"), activities);
            tm_amount = String.valueOf(datamap.get("tm_amount"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (map_vouchers != null && !map_vouchers.isEmpty()) {
            //优惠券
            couponCnt = Integer.parseInt(map_vouchers.get("total").toString());
            String list = map_vouchers.get("list").toString();
            Log.d("couponCnt", couponCnt + "");
            if (couponCnt > 0) {
                linCoupon.setVisibility(View.VISIBLE);
                linCoupon1.setVisibility(View.VISIBLE);
                tvCouponNum.setText("优惠券(" + couponCnt + ")张");
                couponJson=list;

                String[] coupons = {"total_amount", "dis_amount", "need_amount", "biz_voucher_id", "voucher_no", "voucher_name", "voucher_type",
                        "voucher_den_price", "voucher_dis_price", "rule_content", "voucher_stime", "voucher_etime", "voucher_price", "rule_price"
                };
                // The first voucher in the list is preselected. Its dis_amount becomes
                // couponMoney, its id becomes biz_pc_id_2, and couponPosition "0" tells the coupon
                // screen which row is active.
                List<Map<String, Object>> formatArray = JsonFormat.formatArray(list, coupons);
                if (formatArray != null && formatArray.size() > 0) {
                    Map<String, Object> couponObj = formatArray.get(0);
                    couponMoney = Float.parseFloat(couponObj.get("dis_amount").toString());
                    tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + couponMoney);//优惠券
                    tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + couponMoney);//满减优惠
                    biz_pc_id_2 = couponObj.get("biz_voucher_id").toString();
                    couponPosition = "0";
                }
            } else {
                linCoupon.setVisibility(View.GONE);
                linCoupon1.setVisibility(View.GONE);
            }
        }
        // The first activity's discount becomes activityMoney and its id activity_id. An entry
        // without activity_name falls back to the default label.
        if (map_activities != null&&!map_activities.isEmpty()) {
            //活动折让
            activityCnt = Integer.parseInt(map_activities.get("total").toString());
            String list = map_activities.get("list").toString();
            if (activityCnt > 0) {
                linActivity.setVisibility(View.VISIBLE);
                String[] activity = {"activity_id", "activity_discount", "activity_name"};
                List<Map<String, Object>> formatArray = JsonFormat.formatArray(list, activity);
                if (formatArray != null && formatArray.size() > 0) {

                    Map<String, Object> activityObj = formatArray.get(0);
                    String activity_name = "活动折让";
                    if (activityObj.containsKey("activity_name")) {
                        activity_name = activityObj.get("activity_name").toString();
                    }
                    //最多显示10字
                    tvActivityName.setText(activity_name.length() > 10 ? activity_name.substring(0, 10) : activity_name);
                    activityMoney = Float.parseFloat(activityObj.get("activity_discount").toString());
                    tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(activityMoney));
                    activity_id = activityObj.get("activity_id").toString();
                }
            } else {
                linActivity.setVisibility(View.GONE);
            }
        }
        // Only the exact strings "" and "0" hide the tm row. Any other value is parsed as a float,
        // so "0.00" still shows a row reading zero.
        if (TextUtils.isEmpty(tm_amount)||tm_amount.equals("0")) {
            linTm.setVisibility(View.GONE);
        } else {
            linTm.setVisibility(View.VISIBLE);
            tmMoney = Float.parseFloat(tm_amount);
            tvTmReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(tmMoney));
        }
        //计算可用优惠
        Float[] discounts = new Float[]{couponMoney, activityMoney, tmMoney};
        for (int i = 0; i < discounts.length; i++) {
            if (discounts[i] > 0) {
                discountWeight++;
            }
        }

        // With two or more kinds available, all three select icons appear. Coupon against activity
        // goes to the larger amount, with a tie going to the activity: coupon 5 against activity 8
        // gives discountType 2.
        if (discountWeight > 1) {
            //多种优惠
            imgCouponSelect.setVisibility(View.VISIBLE);
            imgActivitySelect.setVisibility(View.VISIBLE);
            imgTmSelect.setVisibility(View.VISIBLE);
            if (couponCnt > 0 && activityCnt > 0) {
                //优惠比较
                if (couponMoney > activityMoney) {
                    imgCouponSelect.setImageResource(R.drawable.icon_selected);
                    imgActivitySelect.setImageResource(R.drawable.icon_select);
                    discountType = 1;
                } else {
                    imgCouponSelect.setImageResource(R.drawable.icon_select);
                    imgActivitySelect.setImageResource(R.drawable.icon_selected);
                    discountType = 2;
                }
            } else if (couponCnt > 0) {//使用优惠券
                discountType = 1;
            } else if (activityCnt > 0) {//使用活动折让
                discountType = 2;
            } else {//使用天门币
                discountType = 3;
                imgTmSelect.setImageResource(R.drawable.icon_selected);
            }
        } else if (discountWeight == 1) {
            if (couponCnt > 0) {//使用优惠券
                discountType = 1;
            }
            if (activityCnt > 0) {//使用活动折让
                discountType = 2;
            }
            if (tmMoney > 0) {//使用天门币
                imgTmSelect.setVisibility(View.VISIBLE);
                imgTmSelect.setImageResource(R.drawable.icon_selected);
                discountType = 3;
            }
        } else {
            // No positive amount means no discount applies, and calculatePrice shows the unused
            // labels.
            discountType = 0;
        }
        // needPay is still 0 until the confirm reply arrives. This pass mainly sets the discount
        // labels, and case 1 of onResponse recomputes the total with the real amount.
        if (couponCnt > 0 || activityCnt > 0 || tmMoney > 0) {
//            计算显示价格
            calculatePrice();
        }
        /**
         * 检测是否有联络人
         */
        if (Bean.getData().getOrderType().getMemberType() == Integer.parseInt("2") && Bean.getData().getOrderType().getOrderUseType() == Integer.parseInt("1")) {
            linLiaison.setVisibility(View.VISIBLE);
        } else {
            linLiaison.setVisibility(View.GONE);
        }
    }

    private Gson gson = new Gson();

    /**
     * Set from the confirm reply's visitor_info or from the visitor chooser's result, and sent as
     * biz_visitor_id. It stays "" when no visitor has been chosen.
     */
    private String visitorId = "";

    /**
     * Any code other than "200" only shows the server message; codes 401 and 501 also return to
     * the main entry screen. For "200", requestCode picks the handler: 1 for the confirm reply, 2
     * for the pay reply with its is_pay check, 3 for a pay reply without that check, and 4 for the
     * agreement text. The progress dialog is dismissed after every parsed reply and on
     * JSONException.
     */
    @Override
    public void onResponse(String json, int requestCode, Object... objects) {
        Log.d("response", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            if (code.equals("200")) {
                switch (requestCode) {
                    case 1:
                        AgreementPopWindow.dissWindow();
                        // From here on, calculatePrice, Boat() and the order button read this
                        // confirm reply rather than the response extra.
                        Bean = gson.fromJson(json, MuseumSpecialBean.class);

                        String[] datas = {"promotion2", "promotion3", "promotion4"};
                        // Walks data, then promotion, then promotion4, and parses that as an
                        // array. The first element, cast to String, is the full-reduce amount
                        // shown in the money row.
                        List lines = JsonFormat.formatArray(JsonFormat.formatJson(JsonFormat.formatJson(jsonObject.getString("data"), "promotion").get("promotion"), datas).get("promotion4").toString());

                        if (lines.size() > 0) {
                            // Kept for calculatePrice, which adds it back into the pre-discount
                            // total and shows it in the full-reduce row. With need_pay 90 and a
                            // first element of "10", the total reads 100.00 and the reduce row
                            // reads "- 10.00".
                            ticketReduce = Float.valueOf((String) lines.get(0));
                            linMoney.setVisibility(View.VISIBLE);
                            tvMoneyFullReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf((String) lines.get(0))));
                            tvMoneyTotal.setText(getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf((String) lines.get(0)) + Bean.getData().getNeed_pay()));
                        }
                        tvNeedMoney.setText(FormatFloat.m2(Bean.getData().getNeed_pay()));
                        // needPay and LineDiscount must be set before calculatePrice runs, because
                        // it builds the payable amount from them.
                        needPay = Bean.getData().getNeed_pay();
                        LineDiscount = Bean.getData().getLine_discount();
                        calculatePrice();
                        /**
                         * 附加项目
                         */
                        if (Bean.getData().getTicket_link().size() > 0) {
                            linSpecial.setVisibility(View.VISIBLE);
                            for (int i = 0; i < Bean.getData().getTicket_link().size(); i++) {
                                list.add(Bean.getData().getTicket_link().get(i));
                            }
                            recyclerView.setAdapter(new TicketConfirmAdapter(this, list, R.layout.item_museum_ticket_confirm));
                        } else {
                            linSpecial.setVisibility(View.GONE);
                        }
                        /**
                         * 加船
                         */
                        if (Bean.getData().getSalon().size() > 0) {
                            linBoat.setVisibility(View.VISIBLE);
                            Log.d("getSalon", Bean.getData().getSalon().toString());
                            recyclerViewBoat.setAdapter(new BoatAdapter(this, Bean.getData().getSalon(), R.layout.item_boat));
                        } else {
                            linBoat.setVisibility(View.GONE);
                        }
                        // A null pay list leaves listPay as it is. The adapter is still set, and
                        // PayAdapter preselects row 0 on its first bind.
                        if (Bean.getData().getPay_list() != null) {
                            for (int i = 0; i < Bean.getData().getPay_list().size(); i++) {
                                listPay.add(Bean.getData().getPay_list().get(i));
                            }
                        }
                        recyclerViewPay.setAdapter(new PayAdapter(this, listPay, R.layout.item_pay));

                        // Concatenating with "" turns a null visitor_info into the string "null",
                        // which is what this check relies on.
                        if (!("" + Bean.getData().getVisitor_info()).equals("null")) {
                            tvNullVisitor.setVisibility(View.GONE);
                            linVisitorInfo.setVisibility(View.VISIBLE);
                            tvVisitorName.setText(Bean.getData().getVisitor_info().getVisitor_name());
                            tvVisitorTel.setText("手机号：" + Bean.getData().getVisitor_info().getVisitor_mobile());
                            tvVisitorId.setText("身份证：" + Bean.getData().getVisitor_info().getVisitor_type_number());
                            visitorId = Bean.getData().getVisitor_info().getBiz_visitor_id() + "";
                        } else {
                            tvNullVisitor.setVisibility(View.VISIBLE);
                            linVisitorInfo.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // The reply's order id is kept in the public biz_order_id field, which the
                        // WeChat branch also hands to PayHelper.tag.
                        isPaid = true;
                        Map<String, Object> dataMap = JsonFormat.formatJson(JsonFormat.formatJson(json, "data").get("data"), "pay_info", "pay_type", "order_info", "is_pay");
                        Map<String, Object> orderInfo = JsonFormat.formatJson(dataMap.get("order_info"), "biz_order_id");
                        biz_order_id = orderInfo.get("biz_order_id").toString();

                        // is_pay "1" means the order is already paid and goes straight to the
                        // success screen. "2" starts a payment according to pay_type. Any other
                        // value does nothing beyond dismissing the dialog.
                        if (dataMap.get("is_pay").toString().equals("1")) {
                            //已支付
                            PaySuccessActivity.actionStart(this, orderInfo.get("biz_order_id").toString());
                            finish();
                        } else if (dataMap.get("is_pay").toString().equals("2")) {
                            String pay_type = dataMap.get("pay_type").toString();
                            switch (pay_type) {
                                case "3":
                                    //支付宝支付
                                    PayHelper.aliPay(this, dataMap.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                                        @Override
                                        public void onPayFinish(boolean b) {
                                            if (b) {
                                                //成功之後
                                                PaySuccessActivity.actionStart(MuseumConfirmActivity.this, orderInfo.get("biz_order_id").toString());
                                                finish();
                                            } else {

                                                MyOrderActivity.actionStart(MuseumConfirmActivity.this, "0");
                                                finish();
                                            }
                                        }
                                    });
                                    break;
                                case "2":
                                    //微信支付
                                    PayHelper.tag = biz_order_id;
                                    PayHelper.wxPay(MuseumConfirmActivity.this, JsonFormat.formatJson(dataMap.get("pay_info"), "prepayid"));
                                    finish();
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // Same dispatch as case 2 without the is_pay check. A failed Alipay
                        // payment leaves this screen open, and the WeChat branch does not finish
                        // it.
                        Map<String, Object> payInfo = JsonFormat.formatJson(JsonFormat.formatJson(json, "data").get("data"), "pay_info", "pay_type", "order_info");
                        Map<String, Object> orderType = JsonFormat.formatJson(payInfo.get("order_info"), "biz_order_id");

                        String pay_type = payInfo.get("pay_type").toString();
                        switch (pay_type) {
                            case "3":
                                //支付宝支付
                                PayHelper.aliPay(this, payInfo.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                                    @Override
                                    public void onPayFinish(boolean b) {
                                        if (b) {
                                            //成功之後
                                            PaySuccessActivity.actionStart(MuseumConfirmActivity.this, orderType.get("biz_order_id").toString());
                                            finish();
                                        }
                                    }
                                });
                                break;
                            case "2":
                                //微信支付
                                PayHelper.tag = biz_order_id;
                                PayHelper.wxPay(MuseumConfirmActivity.this, JsonFormat.formatJson(payInfo.get("pay_info"), "prepayid"));

                                break;
                        }
                        break;
                    case 4:
                        // The agreement text requested by the tv_agreement click is shown in a
                        // popup.
                        Map<String, Object> urlMap = JsonFormat.formatJson(JsonFormat.formatJson(json, "data").get("data"), "content");
                        //购票协议
                        AgreementPopWindow.addWindow(this, urlMap.get("content").toString());
                        break;
                }
            } else if (code.equals("401") || code.equals("501")) {
                ToastTool.showToast(MuseumConfirmActivity.this, jsonObject.get("message").toString());
                startMainEntryAct();
            } else {
                ToastTool.showToast(MuseumConfirmActivity.this, jsonObject.get("message").toString());
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }

    }

    private ImageView imgActivitySelect;
    private boolean haveGuide = false;
    private ImageView imgGuideSelect;

    private TextView tvInvoice;
    private TextView tvInvoiceHead;
    private TextView tvInvoiceTel;
    private TextView tvInvoiceAccount;
    private TextView tvInvoiceNum;
    private TextView tvInvoiceAddress;
    private TextView tvInvoiceOnline;
    private TextView tvInvoiceType;

    private EditText etRemark;
    private LinearLayout linInvoiceInfo;
    private LinearLayout linCompany;

    private LinearLayout linFullReduce;
    private LinearLayout linMoney;
    private LinearLayout linActivity;
    private TextView tvActivityName;
    private TextView tvActivityDesc;

    /**
     * 优惠券
     */
    private LinearLayout linCoupon;
    private LinearLayout linCoupon1;
    private String couponJson;
    private TextView tvCouponNum;
    private ImageView imgCouponSelect;
    /**
     * The confirm reply's need_pay, and the base amount in calculatePrice. It is 0 until case 1 of
     * onResponse runs.
     */
    private float needPay = 0;
    /**
     * The multiplier applied to linked-item prices. 1 means full price; 0.8 charges 80% and counts
     * the other 20% as a reduction.
     */
    private float LineDiscount = 1;

    /**
     * 支付方式
     */
    private String payType = "";
    private List<MuseumSpecialBean.DataBean.PayListBean> listPay = new ArrayList<>();
    /**
     * The string "null" means no coupon is selected. The coupon screen receives this position only
     * while discountType is 1.
     */
    private String couponPosition = "null"; //默认没有选中优惠券
    private float couponMoney = 0;//默认优惠券优惠
    private float activityMoney = 0;//默认活动优惠
    private float tmMoney = 0;//默认天门币优惠
    /**
     * The full-reduce amount from promotion4. calculatePrice adds it to the displayed total and to
     * the reduce row, but does not subtract it from the payable amount.
     */
    private float ticketReduce = 0;//默认多张票满减
    private float fullReduceReduceMoney = 0;//默认多张票满减
    /**
     * Sent under the key biz_pt_id_2. It is "" at first, a voucher id once one is chosen, and "0"
     * after the coupon is cleared.
     */
    private String biz_pc_id_2 = "";//可用优惠ID
    private String biz_pc_id_3 = "";//满减
    private String activity_id = "0";//活动
    private String account;
    private String taxnum;
    private String address;
    private String buyername;
    private String phone;
    private String is_paper;
    private String is_company;
    public String biz_order_id = "";
    /**
     * "1" means an invoice is wanted and enables the extra invoice fields at submit; "2" is the
     * default, meaning no invoice.
     */
    private String invoice = "2";
    private List<MuseumSpecialBean.DataBean.TicketLinkBean> list = new ArrayList<>();

    /**
     * Lets PayAdapter preselect only on its very first convert call. That call clears it whichever
     * row it binds.
     */
    private boolean isFirst = true;
    private boolean isAgreement = false;
    /**
     * Set only in openUrl's multi-ticket branch, and read again by the order button for the same
     * branch.
     */
    private List<Map<String, Object>> mapTickets;//多张票列表
    /**
     * 选中的游客信息
     */
    private Map<String, Object> map;

    /**
     * 订单的备忘信息
     */
    private String mRemark = "";

    private boolean isHotel = false;//是否是酒店订单
    private String hotelStartDate;
    private String hotelEndDate;
    /**
     * The number of ticket[n] entries openUrl sends: the ticket count for a multi-ticket order,
     * otherwise 1.
     */
    private int ticketNum = 0;
    private int activityCnt = 0;
    private int couponCnt = 0;
    private TextView tvTmReduce;
    private LinearLayout linLiaison;
    private TextView tvLiasion;
    /**
     * 联络人id
     */
    private String liaisonId = "";
    /**
     * 0 means no discount, 1 coupon, 2 activity and 3 tm. calculatePrice subtracts only the amount
     * that matches this value.
     */
    private int discountType = 0;
    /**
     * How many of couponMoney, activityMoney and tmMoney were positive in initView. The tm toggle
     * reuses it to choose a fallback.
     */
    int discountWeight = 0;

    @Override
    public void onClick(View v) {
        // Repeated taps on the same id in quick succession are dropped before any branch runs.
        if (ButtonUtils.isFastDoubleClick(v.getId()))
            return;
        switch (v.getId()) {
            case R.id.img_tm_select:

                // Selecting tm clears the other two icons. Deselecting it falls back to the same
                // choice rule initView uses, but tm itself is excluded, so with no coupon or
                // activity available the type becomes 0.
                if (3 != discountType) {//不是选中天门币则切换为选中天门币
                    imgTmSelect.setImageResource(R.drawable.icon_selected);
                    imgCouponSelect.setImageResource(R.drawable.icon_select);
                    imgActivitySelect.setImageResource(R.drawable.icon_select);
                    discountType = 3;//使用天门币
                } else {
                    imgTmSelect.setImageResource(R.drawable.icon_select);

                    //如果同时存在优惠和活动
                    if (discountWeight > 1) {//有多种优惠
                        if (couponCnt > 0 && activityCnt > 0) {
                            //优惠比较
                            if (couponMoney > activityMoney) {
                                imgCouponSelect.setImageResource(R.drawable.icon_selected);
                                imgActivitySelect.setImageResource(R.drawable.icon_select);
                                discountType = 1;
                            } else {
                                imgCouponSelect.setImageResource(R.drawable.icon_select);
                                imgActivitySelect.setImageResource(R.drawable.icon_selected);
                                discountType = 2;
                            }
                        } else if (couponCnt > 0) {//使用优惠券
                            discountType = 1;
                        } else if (activityCnt > 0) {//使用活动折让
                            discountType = 2;
                        }
                    } else if (discountWeight == 1) {//有1种优惠
                        if (couponCnt > 0) {//使用优惠券
                            discountType = 1;
                        } else if (activityCnt > 0) {//使用活动折让
                            discountType = 2;
                        } else {
                            discountType = 0;
                        }
                    } else {//无优惠
                        discountType = 0;
                    }
                }
                calculatePrice();
                break;
            case R.id.lin_liaison_main:
                // The current liaison id is passed so the liaison screen can show it. The result
                // is recognised by resultCode 99 in onActivityResult.
                Intent intentMain = new Intent(this, LiaisonActivity.class);
                intentMain.putExtra("liaison_selected", liaisonId);
                startActivityForResult(intentMain, LiaisonActivity.REQUEST_CODE);
                break;
            case R.id.ictv_back:
                finish();
                break;
            case R.id.tv_agreement:
//                购票协议
                showProgressDialog(this);
                // Request id 4 sends the reply to the agreement popup in onResponse.
                openUrl(Cons.URL.BASE + "/system/agreement",
                        new RequestParams(new String[]{"token"}, new String[]{getToken()}), 4);
                break;
            case R.id.img_guide_select:
                // haveGuide is flipped after the icon update, so the icon shows the new state.
                if (haveGuide) {
                    imgGuideSelect.setImageResource(R.drawable.icon_select);
                } else {
                    imgGuideSelect.setImageResource(R.drawable.icon_selected);
                }
                haveGuide = !haveGuide;
                break;
            case R.id.img_activity_select:
                // Forces the activity discount and clears the other two icons, whatever
                // activityCnt is.
                imgCouponSelect.setImageResource(R.drawable.icon_select);
                imgActivitySelect.setImageResource(R.drawable.icon_selected);
                imgTmSelect.setImageResource(R.drawable.icon_select);
                discountType = 2;//使用活动折让
                calculatePrice();
                break;
            case R.id.img_coupon_select:
            case R.id.lin_coupon:
                // The coupon screen gets the raw voucher JSON, plus the current position only
                // while the coupon is the active discount. Its answer is matched by resultCode 3.
                Intent intent = new Intent(this, SelectCouponActivity.class);
                intent.putExtra("coupon_json", couponJson);
                if (discountType == 1) {
                    intent.putExtra("position", "" + couponPosition);
                } else {
                    intent.putExtra("position", "null");
                }

                startActivityForResult(intent, 3);

                break;
            case R.id.lin_info:
            case R.id.lin_visitor_info:
            case R.id.tv_null_visitor:
                // The visitor chooser's answer is matched by resultCode 2 and replaces visitorId.
                Intent intentVisitor = new Intent(this, ChoseVisitorActivity.class);
                startActivityForResult(intentVisitor, 2);
                break;
            case R.id.lin_invoice:
                Intent intentInvoice = new Intent(this, InvoiceActivity.class);
                intentInvoice.putExtra("invoice", invoice);
                // The earlier invoice details are handed back for editing only when an invoice is
                // already requested.
                if (invoice.equals("1")) {
                    intentInvoice.putExtra("is_company", is_company);
                    intentInvoice.putExtra("account", account);
                    intentInvoice.putExtra("taxnum", taxnum);
                    intentInvoice.putExtra("address", address);
                    intentInvoice.putExtra("buyername", buyername);
                    intentInvoice.putExtra("phone", phone);
                    intentInvoice.putExtra("is_paper", is_paper);
                }
                startActivityForResult(intentInvoice, InvoiceActivity.REQUEST_CODE);
                break;
            case R.id.tv_order:
                // Submission needs the agreement box checked and Boat() to pass. Boat() also
                // builds mRemark, which must be ready before the remark entry below is added.
                if (isAgreement) {//同意协议
                    if (Boat()) {
                        showProgressDialog(this);

                        // Linked items are numbered on from the main tickets so their ticket[i]
                        // keys do not overwrite them. openUrl sets ticketNum to the ticket count
                        // for a multi-ticket order and to 1 for a single ticket or hotel.
                        // Example: one main ticket and two shown linked items give ticket[0],
                        // ticket[1] and ticket[2].
                        int i = ticketNum;
                        //商品号与数量集合
                        List<String> names = new ArrayList<>();
                        List<String> values = new ArrayList<>();

                        names.add("sign");
                        values.add(NonceStr.getSign());
                        names.add("nonce_str");
                        values.add(NonceStr.getNonceStr());
                        names.add("token");
                        values.add(getToken());
                        // At submit, channel_pot_id is the fixed "1" for every order shape, unlike
                        // the confirm request.
                        names.add("channel_pot_id");
                        values.add("1");
                        names.add("biz_visitor_id");
                        values.add(visitorId);

                        // These entries repeat the confirm request's multi-ticket list without the
                        // date keys. A single ticket or hotel sends index 0 with the ticket_num
                        // extra.
                        if (getIntent().getStringExtra("biz_ticket_id").contains("多张票")) {
                            for (int n = 0; n < mapTickets.size(); n++) {
                                names.add(String.format("ticket[%s][biz_ticket_id]", n));
                                values.add(mapTickets.get(n).get("biz_ticket_id").toString());
                                names.add(String.format("ticket[%s][ticket_number]", n));
                                values.add("1");
                                Log.d("Online", "Online");

                            }
                        } else {
                            names.add("ticket[0][biz_ticket_id]");
                            values.add(getIntent().getStringExtra("biz_ticket_id"));
                            names.add("ticket[0][ticket_number]");
                            values.add(getIntent().getStringExtra("ticket_num"));
                        }
                        if (isHotel) {
                            names.add("ticket[0][start_date]");
                            values.add(hotelStartDate);
                            names.add("ticket[0][end_date]");
                            values.add(hotelEndDate);
                        }
                        //可用优惠
                        names.add("biz_pt_id_2");
                        values.add(biz_pc_id_2);
                        //满减优惠
                        names.add("biz_pt_id_3");
                        values.add(biz_pc_id_3);
                        //支付方式
                        names.add("pay_type");
                        values.add(payType);
                        //添加备忘信息
                        names.add("remark");
                        // Add-on choices come first, then the typed text. A salon titled A with
                        // count 2 and typed text "note" gives "(A:2; )note".
                        values.add(mRemark + etRemark.getText().toString());
                        //天门币使用
                        names.add("use_tm");
                        // tm is used only when discountType is 3. Coupon and activity choices
                        // travel through their own ids instead.
                        if (3 == discountType) {
                            values.add(String.valueOf(1));
                        } else {
                            values.add(String.valueOf(0));
                        }
                        //是否有发票
                        names.add("invoice");
                        values.add(invoice);

                        // Personal invoices (is_company "1") send phone, buyer name and paper
                        // flag. Company invoices (is_company "2") also send account, tax number
                        // and address.
                        if (invoice.equals("1")) {
                            names.add("is_company");
                            values.add(is_company);
                            if (is_company.equals("2")) {
                                names.add("account");
                                values.add(account);
                                names.add("taxnum");
                                values.add(taxnum);
                                names.add("address");
                                values.add(address);

                            }
                            names.add("phone");
                            values.add(phone);
                            names.add("buyername");
                            values.add(buyername);
                            names.add("is_paper");
                            values.add(is_paper);

                        }
                        if (Bean.getData().getOrderType().getMemberType() == Integer.parseInt("2") && Bean.getData().getOrderType().getOrderUseType() == Integer.parseInt("1")) {
                            names.add("liaison_id");
                            values.add(liaisonId);

                        }
                        // Only linked items whose is_show is "1" are sent, numbered from i so that
                        // they follow the main tickets.
                        for (int k = 0; k < Bean.getData().getTicket_link().size(); k++) {
                            if (Bean.getData().getTicket_link().get(k).getIs_show().equals("1")) {
                                names.add(String.format("ticket[%s][biz_ticket_id]", i));
                                values.add(Bean.getData().getTicket_link().get(k).getBiz_ticket_id() + "");
                                names.add(String.format("ticket[%s][ticket_number]", i));
                                values.add(Bean.getData().getTicket_link().get(k).getNum() + "");
                                i++;
                            }
                        }
                        String[] Names = names.toArray(new String[names.size()]);
                        String[] Values = values.toArray(new String[values.size()]);
                        openUrl(Cons.URL.BASE + "/ticket/pay", new RequestParams(
                                Names,
                                Values), 2);
                    }

                } else {
                    ToastTool.showToast(this, getString(R.string.text_must_agreement));
                }


                break;
        }
    }

    /**
     * Runs two passes over Bean's salon rows. The first returns false with a toast at the first
     * required row that is incomplete. The second builds a remark from every row, required or not,
     * and stores it in mRemark wrapped in parentheses; an empty remark leaves mRemark unchanged.
     */
    private boolean Boat() {
        for (int i = 0; i < Bean.getData().getSalon().size(); i++) {
            // Checks depend on the row kind. A plain counter row needs a count above zero, a plain
            // tick row must be ticked, and a grouped row needs at least one detail picked
            // (haveSelect, kept by BoatDetailsAdapter), with each picked counter detail above
            // zero.
            if (Bean.getData().getSalon().get(i).getIsRequired().equals("1")) {
                if (Bean.getData().getSalon().get(i).getIsTitleType().equals("0")) {
                    if (Bean.getData().getSalon().get(i).getSalonType().equals("int")) {
                        Log.d("getSalonNum", Bean.getData().getSalon().get(i).getNum() + "g");
                        if (Bean.getData().getSalon().get(i).getNum() <= 0) {
                            ToastTool.showToast(getApplicationContext(), "请选择" + Bean.getData().getSalon().get(i).getSalonTitle() + "的数量");
                            return false;
                        }
                    } else if (!Bean.getData().getSalon().get(i).getSelect()) {
                        ToastTool.showToast(getApplicationContext(), "请勾选" + Bean.getData().getSalon().get(i).getSalonTitle());
                        return false;
                    }
                } else if (Bean.getData().getSalon().get(i).getIsTitleType().equals("1")) {
                    if (!Bean.getData().getSalon().get(i).getHaveSelect()) {
                        ToastTool.showToast(getApplicationContext(), "请选择" + Bean.getData().getSalon().get(i).getSalonTitle());
                        return false;
                    } else {
                        for (int j = 0; j < Bean.getData().getSalon().get(i).getValue().size(); j++) {
                            if (Bean.getData().getSalon().get(i).getIsSelect().get(j)) {
                                if (Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailType().equals("int")) {
                                    if (Bean.getData().getSalon().get(i).getValue().get(j).getNum() <= 0) {
                                        ToastTool.showToast(getApplicationContext(), "请选择" + Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle() + "的数量");
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String remark = "";
        for (int i = 0; i < Bean.getData().getSalon().size(); i++) {
            if (Bean.getData().getSalon().get(i).getIsTitleType().equals("0")) {
                if (Bean.getData().getSalon().get(i).getSalonType().equals("int")) {
                    // A plain counter row contributes "Title:count; " even when the count is 0. A
                    // tick row contributes "Title; " only when ticked.
                    remark += (Bean.getData().getSalon().get(i).getSalonTitle() + ":" + Bean.getData().getSalon().get(i).getNum() + "; ");
                } else {
                    if (Bean.getData().getSalon().get(i).getSelect()) {
                        remark += (Bean.getData().getSalon().get(i).getSalonTitle() + "; ");
                    }
                }
            } else if (Bean.getData().getSalon().get(i).getIsTitleType().equals("1")) {
                String name = "";
                // The picked details of a grouped row are joined with commas, counter details as
                // "Titlexcount". A picked detail titled "无" replaces everything gathered so far
                // for that row with "无,".
                for (int j = 0; j < Bean.getData().getSalon().get(i).getValue().size(); j++) {
                    if (Bean.getData().getSalon().get(i).getIsSelect().get(j)) {
                        if (!Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle().equals("无")) {
                            if (Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailType().equals("int")) {
                                name += (Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle() + "x" + Bean.getData().getSalon().get(i).getValue().get(j).getNum() + ",");
                            } else {
                                name += Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle() + ",";
                            }
                        } else {
                            name = "无,";
                        }
                    }
                }
                String name2 = remark + Bean.getData().getSalon().get(i).getSalonTitle() + ":" + name;
                // Drops the last character, either the trailing comma or, with nothing picked, the
                // colon. Details A with count 2 and B give "Title:Ax2,B; ", and no picks give
                // "Title; ".
                remark = name2.substring(0, name2.length() - 1) + "; ";
            }

        }
        if (!remark.equals("")) {
            mRemark = "(" + remark + ")";
        }

        return true;
    }

    /**
     * 从游客、优惠券、发票和联络人页面获取数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            /**
             * 选中游客信息
             */
            tvNullVisitor.setVisibility(View.GONE);
            linVisitorInfo.setVisibility(View.VISIBLE);
            // The visitor JSON must contain all four keys, since each value is read with toString.
            map = JsonFormat.formatJson(data.getStringExtra("data"), "biz_visitor_id", "visitor_name", "visitor_type_number", "visitor_mobile");
            tvVisitorName.setText(map.get("visitor_name").toString());
            tvVisitorTel.setText("手机号：" + map.get("visitor_mobile").toString());
            tvVisitorId.setText("身份证：" + map.get("visitor_type_number").toString());
            visitorId = map.get("biz_visitor_id").toString();
        } else if (resultCode == 3) {
            /**
             * 选中优惠券
             */
            if (!data.getStringExtra("data").equals("null")) {
                couponMoney = Float.valueOf(data.getStringExtra("dis_amount"));
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));//使用优惠券
                tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));//优惠券满减优惠
                biz_pc_id_2 = data.getStringExtra("biz_voucher_id");
                couponPosition = data.getStringExtra("position");

                discountType = 1;
            } else {
                // When the coupon is cleared, the activity is used if one exists, otherwise tm if
                // positive. With neither, discountType keeps its old value, and an old value of 1
                // then subtracts a couponMoney of 0.
                couponMoney = 0;
                tvMoneyReduce.setText("未使用");//优惠券
                tvMoneyCoupon.setText("未使用");//优惠券满减优惠
                biz_pc_id_2 = "0";
                couponPosition = "null";

                if (activityCnt > 0) {//使用活动折让
                    discountType = 2;
                } else if (tmMoney > 0) {//使用天门币
                    discountType = 3;
                }
            }

            // Brings the three icons in line with discountType. For type 0 the icons are left as
            // they were.
            if (discountType == 1) {
                imgCouponSelect.setImageResource(R.drawable.icon_selected);
                imgActivitySelect.setImageResource(R.drawable.icon_select);
                imgTmSelect.setImageResource(R.drawable.icon_select);
            } else if (discountType == 2) {
                imgCouponSelect.setImageResource(R.drawable.icon_select);
                imgActivitySelect.setImageResource(R.drawable.icon_selected);
                imgTmSelect.setImageResource(R.drawable.icon_select);
            } else if (discountType == 3) {
                imgCouponSelect.setImageResource(R.drawable.icon_select);
                imgActivitySelect.setImageResource(R.drawable.icon_select);
                imgTmSelect.setImageResource(R.drawable.icon_selected);
            }
            calculatePrice();
        } else if (resultCode == InvoiceActivity.REQUEST_CODE) {
            /**
             * 选中发票
             */
            Map<String, Object> dataMap = JsonFormat.formatJson(data.getStringExtra("data"), "invoice", "is_company", "is_company", "account", "taxnum", "address", "buyername", "phone", "is_paper");

            // Every listed key is read with toString, so the invoice screen's JSON must contain
            // all of them, even when no invoice is requested.
            invoice = dataMap.get("invoice").toString();
            if (invoice.equals("1")) {
                tvInvoice.setText("需要");
                linInvoiceInfo.setVisibility(View.VISIBLE);
            } else {
                tvInvoice.setText("不需要");
                linInvoiceInfo.setVisibility(View.GONE);
            }
            is_company = dataMap.get("is_company").toString();
            account = dataMap.get("account").toString();
            taxnum = dataMap.get("taxnum").toString();
            address = dataMap.get("address").toString();
            buyername = dataMap.get("buyername").toString();
            phone = dataMap.get("phone").toString();
            is_paper = dataMap.get("is_paper").toString();

            tvInvoiceHead.setText(buyername);
            tvInvoiceTel.setText(phone);
            tvInvoiceAccount.setText(account);
            tvInvoiceNum.setText(taxnum);
            tvInvoiceAddress.setText(address);
            if (is_paper.equals("1")) {
                tvInvoiceOnline.setText("是");
            } else {
                tvInvoiceOnline.setText("否");
            }
            if (is_company.equals("1")) {
                tvInvoiceType.setText("个人");
                linCompany.setVisibility(View.GONE);
            } else {
                tvInvoiceType.setText("单位");
                linCompany.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 99) {
            /**
             * 联络人
             */
            liaisonId = data.getStringExtra("liaison_selected");
            // An empty id or "0" means no liaison, and the label shows not selected. Otherwise the
            // department extra is shown.
            if (!TextUtils.isEmpty(liaisonId) && !"0".equals(liaisonId)) {
                String dept = data.getStringExtra("liaison_dept");
                tvLiasion.setText(dept);
            } else {
                tvLiasion.setText("未选择");
            }

        }
    }

    /**
     * 计算天门币，优惠券，活动折让降低的价格
     */
    private void calculatePrice() {
        float matePayPrice = 0;
        float reduceMoney = 0;

        // Rounds to two decimals through whole cents: 12.3456 becomes 1234.56, rounds to 1235 and
        // divides back to 12.35.
        matePayPrice = Math.round(needPay * 100) / 100f;
        for (int i = 0; i < Bean.getData().getTicket_link().size(); i++) {
            if (Bean.getData().getTicket_link().get(i).getIs_show().equals("1")) {
                matePayPrice += Float.valueOf(Bean.getData().getTicket_link().get(i).getTicket_sale_price()) * Bean.getData().getTicket_link().get(i).getNum() * LineDiscount;
                reduceMoney += Float.valueOf(Bean.getData().getTicket_link().get(i).getTicket_sale_price()) * Bean.getData().getTicket_link().get(i).getNum() * (1 - LineDiscount);
            }
        }

        // The displayed total adds the reductions back in, so it shows the price before line and
        // full-reduce savings.
        tvMoneyTotal.setText(getString(R.string.text_rmb) + FormatFloat.m2(matePayPrice + reduceMoney + ticketReduce));

        tvMoneyFullReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(ticketReduce + reduceMoney));
        float calculateMoney = 0;
        if (1 == discountType) {//优惠券
            calculateMoney = couponMoney;
        } else if (2 == discountType) {//活动折让
            calculateMoney = activityMoney;

        } else if (3 == discountType) {//天门币
            calculateMoney = tmMoney;
        }

        // Resets the labels of the discounts that are not chosen. The tm label is rewritten only
        // in case 3, so it keeps the value initView gave it.
        switch (discountType) {
            case 0://无优惠
                tvMoneyReduce.setText("未使用");
                tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(0f));
                break;
            case 1://优惠券优惠
                tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(0f));
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));
                break;
            case 2:   //活动折让
                tvMoneyReduce.setText("未使用");

                tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(activityMoney));
                break;
            case 3: //天门币
                tvMoneyReduce.setText("未使用");
                tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(0f));
                tvTmReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(tmMoney));

                break;
        }
        // Only the chosen discount and fullReduceReduceMoney are taken off matePayPrice.
        // ticketReduce and reduceMoney are already outside it.
        float gn = matePayPrice - calculateMoney - fullReduceReduceMoney;

        tvNeedMoney.setText(FormatFloat.m2(gn));
        tvMoneyStill.setText(getString(R.string.text_rmb) + FormatFloat.m2(gn));
    }

    @Override
    protected int setContentView() {
        // The base activity inflates this layout before initView binds views from it.
        return R.layout.activity_museum_confirm_order;
    }

    /**
     * 商品
     */
    public class TicketConfirmAdapter extends UltimateRecycleAdapter {
        private List<MuseumSpecialBean.DataBean.TicketLinkBean> datum;

        /**
         * These two fields are shared by every row and overwritten on each bind, so the click
         * handlers reload them for their own row before comparing.
         */
        private int numMax = 100;
        private int numMin = 1;

        public TicketConfirmAdapter(Context context, List<MuseumSpecialBean.DataBean.TicketLinkBean> datum, int layoutId) {
            super(context, datum, layoutId);
            this.datum = datum;
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            holder.setText(R.id.tv_name, datum.get(position).getTicket_name());
            holder.setText(R.id.tv_price, getString(R.string.text_rmb) + datum.get(position).getTicket_sale_price());
            //购票须知
            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> list = new ArrayList<>();
                    list.add(datum.get(position).getTicket_buy_intro());
                    list.add(datum.get(position).getTicket_use_intro());
                    list.add(datum.get(position).getTicket_refund_intro());
                    NoticePopWindow.addWindow(MuseumConfirmActivity.this, list);
                }
            });
            //商品数量
            numMax = Integer.valueOf(datum.get(position).getTicket_remain_num());
            numMin = Integer.valueOf(datum.get(position).getTicket_num());
            // On a row's first bind, its quantity starts at its ticket_num minimum. After any plus
            // or minus tap, is_first becomes false, so later binds keep the user's quantity.
            if (datum.get(position).getIs_first()) {
                holder.setText(R.id.et_num, numMin + "");
                datum.get(position).setNum(numMin);
            }
            //选中
            holder.setOnClickListener(R.id.img_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datum.get(position).getIs_show().equals("1")) {
                        datum.get(position).setIs_show("0");
                    } else {
                        datum.get(position).setIs_show("1");
                    }
                    calculatePrice();
                    notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upper limit is ticket_big_num, not the remain count set at bind. With a
                    // limit of 3, a quantity of 3 shows the max toast, and a quantity of 2 rises
                    // to 3 and dims the plus icon.
                    numMax = Integer.valueOf(datum.get(position).getTicket_big_num());
                    if (datum.get(position).getNum() == numMax) {
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        ToastTool.showToast(getContext(), getString(R.string.text_order_max));
                    } else {
                        datum.get(position).setNum(datum.get(position).getNum() + 1);
                        if (datum.get(position).getNum() == numMax) {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        } else {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus_light);
                        }
                        calculatePrice();

                    }
                    holder.setText(R.id.et_num, datum.get(position).getNum());
                    holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce_light);
                    datum.get(position).setIs_first(false);
                    notifyDataSetChanged();
                }

            });
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity never drops below ticket_num. Tapping at that minimum shows the
                    // minimum-sale toast instead.
                    numMin = Integer.valueOf(datum.get(position).getTicket_num());
                    if (datum.get(position).getNum() > numMin) {
                        datum.get(position).setNum(datum.get(position).getNum() - 1);
                        calculatePrice();
                        if (datum.get(position).getNum() == numMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);

                        } else {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce_light);
                        }
                    } else {
                        if (datum.get(position).getNum() == numMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                            ToastTool.showToast(getContext(), numMin + "张起售");
                        }
                    }
                    holder.setText(R.id.et_num, datum.get(position).getNum());
                    holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus_light);
                    datum.get(position).setIs_first(false);

                    notifyDataSetChanged();
                }
            });
            ((EditText) holder.getView(R.id.et_num)).setEnabled(false);
            // A deselected item hides its quantity controls and shows the empty select icon.
            if (datum.get(position).getIs_show().equals("0")) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                holder.setVisibility(R.id.lin_num, View.GONE);

            } else {
                holder.setVisibility(R.id.lin_num, View.VISIBLE);

                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);

            }
        }
    }

    /**
     * 门票
     */
    public class TicketAdapter extends UltimateRecycleAdapter {
        private List<Map<String, Object>> mapList = new ArrayList<>();

        public TicketAdapter(Context context, List datum, int layoutId) {
            super(context, datum, layoutId);
            mapList = datum;
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            holder.setText(R.id.tv_name, mapList.get(position).get("ticket_name") + "(" + mapList.get(position).get("site_name").toString() + ")");

            // The price text is filled but the view is INVISIBLE, so it keeps its space without
            // showing.
            holder.setVisibility(R.id.tv_money, View.INVISIBLE);
            holder.setText(R.id.tv_money, getString(R.string.text_rmb) + mapList.get(position).get("ticket_sale_price"));
            // Always shows one of each ticket, matching the ticket_number "1" sent for each
            // multi-ticket entry.
            holder.setText(R.id.tv_num, "x" + 1);
            ImageUtils.showUrlImage(getApplicationContext(), "1",
                    mapList.get(position).get("ticket_image").toString(), (ImageView) holder.getView(R.id.img));
            // Without a date extra, the use date comes from each ticket's check start time, cut
            // from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd.
            if (getIntent().getStringExtra("date") == null) {
                holder.setText(R.id.tv_date, "使用日期：" + TimeToDate.getDateStrToDateStr(mapList.get(position).get("ticket_check_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

            } else {
                holder.setText(R.id.tv_date, "使用日期：" + getIntent().getStringExtra("date"));

            }
            holder.setVisibility(R.id.tv_site, View.VISIBLE);
            holder.setText(R.id.tv_site, "场次名称：" + mapList.get(position).get("sess_name").toString());

        }
    }

    /**
     * 支付方式
     */
    public class PayAdapter extends UltimateRecycleAdapter {
        private List<MuseumSpecialBean.DataBean.PayListBean> datum;

        public PayAdapter(Context context, List<MuseumSpecialBean.DataBean.PayListBean> datum, int layoutId) {
            super(context, datum, layoutId);
            this.datum = datum;
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {

            holder.setText(R.id.tv_pay, datum.get(position).getPay_name());
            // isFirst is cleared at the end of the first convert call, whichever row it binds. The
            // preselection and payType default therefore happen only if that first call is for row
            // 0.
            if (position == 0 && isFirst) {
                datum.get(position).setIs_selected(true);
                payType = datum.get(position).getPay_type() + "";
            }
            //支付方式图片
            if (datum.get(position).getPay_name().contains("微信")) {
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_wxpay);

            } else if (datum.get(position).getPay_name().contains("支付宝")) {
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_alipay);

            } else {
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_pay);

            }


            holder.setOnClickListener(R.id.lin_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag before setting the tapped one, so exactly one method stays
                    // selected. The refresh then redraws the icons.
                    for (int i = 0; i < datum.size(); i++) {
                        datum.get(i).setIs_selected(false);

                    }
                    datum.get(position).setIs_selected(true);
                    notifyDataSetChanged();
                    payType = datum.get(position).getPay_type() + "";

                }
            });

            if (datum.get(position).getIs_selected()) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);

            } else {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);

            }

            isFirst = false;
        }
    }

    /**
     * 加船
     */
    public class BoatAdapter extends UltimateRecycleAdapter {

        private List<MuseumSpecialBean.DataBean.SalonBean> datum;
        int numMin = 1;
        int numMax = 50;

        public BoatAdapter(Context context, List<MuseumSpecialBean.DataBean.SalonBean> datum, int layoutId) {
            super(context, datum, layoutId);
            this.datum = datum;
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            if (datum.get(position).getIsTitleType().equals("0")) {
                holder.setText(R.id.tv_people, datum.get(position).getSalonTitle() + "：");
                holder.setVisibility(R.id.lin_people, View.VISIBLE);
                holder.setVisibility(R.id.lin_service, View.GONE);
                if (datum.get(position).getSalonType().equals("int")) {
                    holder.setVisibility(R.id.lin, View.VISIBLE);
                    holder.setVisibility(R.id.img, View.GONE);
                    // A non-empty default_value resets num on every bind, so rebinding this row
                    // puts the count back to the default.
                    if (!datum.get(position).getDefaultValue().equals("")) {
                        datum.get(position).setNum(Integer.valueOf(datum.get(position).getDefaultValue()));
                        holder.setText(R.id.tv_num, datum.get(position).getNum());
                    }
                    if (!datum.get(position).getMinValue().equals("")) {
                        numMin=Integer.valueOf(datum.get(position).getMinValue());
                    }
                    if (!datum.get(position).getMaxValue().equals("")) {
                        numMax=Integer.valueOf(datum.get(position).getMaxValue());
                    }
                    // Per-row limits captured as final for the listeners, defaulting to 1 and 50.
                    // The shared numMin and numMax fields are overwritten on each bind but not
                    // read by these handlers.
                    final int rowMin = datum.get(position).getMinValue().equals("") ? 1 : Integer.valueOf(datum.get(position).getMinValue());
                    final int rowMax = datum.get(position).getMaxValue().equals("") ? 50 : Integer.valueOf(datum.get(position).getMaxValue());
                    holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A count of 0 jumps straight to the row minimum. With a minimum of 2,
                            // taps go 0, 2, 3, and stop at the row maximum.
                            if (datum.get(position).getNum() < rowMax) {
                                if (datum.get(position).getNum() == 0) {
                                    datum.get(position).setNum(rowMin);
                                } else {
                                    datum.get(position).setNum(datum.get(position).getNum() + 1);
                                    holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
                                }
                            } else {
                                if (datum.get(position).getNum() == rowMax) {
                                    holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
                                }
                            }
                            holder.setText(R.id.tv_num, datum.get(position).getNum());

                        }

                    });
                    holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count cannot drop below the row minimum, so once it is set it
                            // cannot return to 0 through this button.
                            if (datum.get(position).getNum() > rowMin) {
                                datum.get(position).setNum(datum.get(position).getNum() - 1);
                                holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);
                            } else {
                                if (datum.get(position).getNum() == rowMin) {
                                    holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);
                                }
                            }
                            holder.setText(R.id.tv_num, datum.get(position).getNum());

                        }
                    });

                } else {
                    holder.setText(R.id.tv_people, datum.get(position).getSalonTitle());

                    holder.setVisibility(R.id.lin, View.GONE);
                    holder.setVisibility(R.id.img, View.VISIBLE);

                    holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The select flag set here is what Boat() checks for a required tick
                            // row and what it writes into the remark.
                            if (datum.get(position).getSelect()) {
                                holder.setBackgroundResource(R.id.img, R.drawable.icon_select);

                                datum.get(position).setSelect(false);

                            } else {
                                holder.setBackgroundResource(R.id.img, R.drawable.icon_selected);
                                datum.get(position).setSelect(true);
                            }
                        }

                    });
                }
            } else {
                holder.setText(R.id.tv_service, datum.get(position).getSalonTitle() + "：");
                holder.setVisibility(R.id.lin_people, View.GONE);
                holder.setVisibility(R.id.lin_service, View.VISIBLE);

                RecyclerView recyclerView = ((RecyclerView) holder.getView(R.id.recy_service));
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Builds a new all-false selection list on each bind of this row, replacing
                // earlier picks. BoatDetailsAdapter edits this same list object, which is the one
                // Boat() reads through getIsSelect.
                if (datum.get(position).getValue().size() > 0) {
                    List<Boolean> s = new ArrayList<>();
                    for (int q = 0; q < datum.get(position).getValue().size(); q++) {
                        s.add(false);
                    }
                    datum.get(position).setIsSelect(s);
                    recyclerView.setAdapter(new BoatDetailsAdapter(getContext(), position, datum.get(position).getValue(), R.layout.item_boat_details, datum.get(position).getIsSelect(), datum.get(position).getSalonType()));

                }
                // isShow is stored on the bean, so the expanded or collapsed state survives a
                // rebind.
                if (datum.get(position).getIsShow()) {
                    holder.setVisibility(R.id.recy_service, View.VISIBLE);
                    holder.setText(R.id.ictv, getString(R.string.text_ic_up));
                } else {
                    holder.setVisibility(R.id.recy_service, View.GONE);
                    holder.setText(R.id.ictv, getString(R.string.text_ic_down));

                }

                holder.setOnClickListener(R.id.ictv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datum.get(position).setIsShow(!datum.get(position).getIsShow());
                        if (datum.get(position).getIsShow()) {
                            holder.setVisibility(R.id.recy_service, View.VISIBLE);
                            holder.setText(R.id.ictv, getString(R.string.text_ic_up));
                        } else {
                            holder.setVisibility(R.id.recy_service, View.GONE);
                            holder.setText(R.id.ictv, getString(R.string.text_ic_down));
                        }
                    }
                });

            }
        }
    }

    /**
     * 加船的服务项目
     */
    public class BoatDetailsAdapter extends UltimateRecycleAdapter {
        private int mPosition;

        List<Boolean> selectList = new ArrayList<>();
        List<MuseumSpecialBean.DataBean.SalonBean.ValueBean> datum = new ArrayList<>();
        private int numMin = 1;
        private int numMax = 50;

        String salonType;

        public BoatDetailsAdapter(Context context, int position, List<MuseumSpecialBean.DataBean.SalonBean.ValueBean> datum, int layoutId, List<Boolean> isSelect, String type) {
            super(context, datum, layoutId);
            selectList = isSelect;
            this.datum = datum;
            salonType = type;
            mPosition = position;
            // Counts are seeded from default_value once, when the adapter is built, rather than on
            // each bind.
            for (MuseumSpecialBean.DataBean.SalonBean.ValueBean value : datum) {
                if (!value.getDefaultValue().equals("")) {
                    value.setNum(Integer.valueOf(value.getDefaultValue()));
                }
            }
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            holder.setText(R.id.tv, datum.get(position).getSalonDetailTitle());

            if (!datum.get(position).getDefaultValue().equals("")) {
                holder.setText(R.id.tv_num, datum.get(position).getNum());
            }
            if (!datum.get(position).getMinValue().equals("")) {
                numMin = Integer.valueOf(datum.get(position).getMinValue());
            }
            if (!datum.get(position).getMaxValue().equals("")) {
                numMax = Integer.valueOf(datum.get(position).getMaxValue());
            }
            final int rowMin = datum.get(position).getMinValue().equals("") ? 1 : Integer.valueOf(datum.get(position).getMinValue());
            final int rowMax = datum.get(position).getMaxValue().equals("") ? 50 : Integer.valueOf(datum.get(position).getMaxValue());

            // A picked detail shows its quantity controls only when it has a detail type.
            if (selectList.get(position)) {
                holder.setBackgroundResource(R.id.img, R.drawable.icon_selected);
                if (!datum.get(position).getSalonDetailType().equals("")) {
                    holder.setVisibility(R.id.lin_change, View.VISIBLE);

                } else {
                    holder.setVisibility(R.id.lin_change, View.GONE);

                }
            } else {
                holder.setBackgroundResource(R.id.img, R.drawable.icon_select);
                holder.setVisibility(R.id.lin_change, View.GONE);

            }

            // Recomputed on every bind. Because each tap calls notifyDataSetChanged, haveSelect on
            // the parent salon stays true exactly while a detail is picked, and Boat() requires
            // that for grouped rows.
            int count = 0;
            for (int k = 0; k < selectList.size(); k++) {
                if (selectList.get(k)) {
                    count++;
                }
            }
            if (count > 0) {
                Bean.getData().getSalon().get(mPosition).setHaveSelect(true);
            } else {
                Bean.getData().getSalon().get(mPosition).setHaveSelect(false);
            }
            holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For checkbox groups, picking the "无" entry clears all others. Picking any
                    // other entry clears the last entry in the list and toggles this one. Other
                    // group types allow exactly one pick.
                    if (salonType.equals("checkbox")) {

                        if (datum.get(position).getSalonDetailTitle().equals("无")) {
                            for (int s = 0; s < selectList.size(); s++) {
                                selectList.set(s, false);
                            }
                            selectList.set(position, true);

                        } else {
                            selectList.set(selectList.size() - 1, false);
                            selectList.set(position, !selectList.get(position));

                        }
                    } else {
                        for (int i = 0; i < selectList.size(); i++) {
                            selectList.set(i, false);
                        }
                        selectList.set(position, true);

                    }
                    notifyDataSetChanged();
                }

            });

            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same counter rule as the plain rows: 0 jumps to the row minimum, the count
                    // stops at the row maximum, and it never goes below the minimum.
                    if (datum.get(position).getNum() < rowMax) {
                        if (datum.get(position).getNum() == 0) {
                            datum.get(position).setNum(rowMin);
                        } else {
                            datum.get(position).setNum(datum.get(position).getNum() + 1);
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
                        }
                    } else {
                        if (datum.get(position).getNum() == rowMax) {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
                        }
                    }
                    holder.setText(R.id.tv_num, datum.get(position).getNum() + "");

                }

            });
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datum.get(position).getNum() > rowMin) {
                        datum.get(position).setNum(datum.get(position).getNum() - 1);
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);
                    } else {
                        if (datum.get(position).getNum() == rowMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);
                        }
                    }
                    holder.setText(R.id.tv_num, datum.get(position).getNum() + "");

                }
            });

        }

    }

}
