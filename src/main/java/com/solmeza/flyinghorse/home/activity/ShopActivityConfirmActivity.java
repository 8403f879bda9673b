/*
 * Shows an order confirmation screen for the cart tickets and linked extra tickets passed in the
 * launching intent, and submits the order. initView reads the "ticket_list" and "response" extras,
 * parsing "response" three times: into MuseumSpecialBean for linked tickets, into
 * ShopActivityConfirmBean for the visitor and payment options, and into a JSON map for the
 * promotion and coupon rows. calculatePrice rebuilds the total from the cart maps and the shown
 * linked tickets, then subtracts couponMoney and fullReduceReduceMoney; the linked-ticket adapter
 * calls it again whenever a ticket is toggled or its quantity changes. onClick builds the
 * "/diy/pay" request from the intent's postKey/postValue lists plus the visitor, payment type,
 * promotion, invoice and linked-ticket values gathered on this screen. Most views and order fields
 * are inherited from ShopCarConfirmActivity.
 */
package com.solmeza.flyinghorse.home.activity;

import android.content.Intent;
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
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.MuseumSpecialBean;
import com.solmeza.flyinghorse.bean.ShopActivityConfirmBean;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.ChoseVisitorActivity;
import com.solmeza.flyinghorse.home.InvoiceActivity;
import com.solmeza.flyinghorse.home.NoticePopWindow;
import com.solmeza.flyinghorse.home.SelectCouponActivity;
import com.solmeza.flyinghorse.home.ShopCarConfirmActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.FormatFloat;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ShopActivityConfirmActivity extends ShopCarConfirmActivity {
    /**
     * Parsed from the same "response" extra as specialBean; it supplies visitor_info and pay_list.
     */
    protected ShopActivityConfirmBean Bean;
    /**
     * Holds the linked tickets. calculatePrice and the confirm handler read its ticket_link
     * entries, and SpecialTicketAdapter edits the same element objects, so toggles and quantity
     * changes show up in both.
     */
    private MuseumSpecialBean specialBean;
    /**
     * Cart tickets as key/value maps, filled once in initView; each map's "num",
     * "ticket_sale_price" and optional "day" drive the price.
     */
    private List<Map<String, Object>> dataTicket;
    /**
     * Payment options copied from Bean.data.pay_list; each element's is_select flag stores which
     * row PayAdapter shows as chosen.
     */
    public List<ShopActivityConfirmBean.DataBean.PayListBean> listPay = new ArrayList<>();
    /**
     * Set to false at the end of every PayAdapter bind, so row 0 is selected by default only if it
     * is the first row bound.
     */
    public boolean isFirst = true;
    /**
     * Holds promotion_info.pt_type as a string and is sent as "pt_type" on confirm.
     */
    private String ptType;

    @Override
    protected void initView() {
        setNullView(false);
        ((CheckBox) findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
        recyclerViewPay = (MaxRecyclerView) findViewById(R.id.recyclerView_pay);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        recyclerViewPay.setLayoutManager(layoutManager2);
        tvMoneyReduce = (TextView) findViewById(R.id.tv_money_reduce);
        tvMoneyTotal = (TextView) findViewById(R.id.tv_money_total);
        tvMoneyFullReduce = (TextView) findViewById(R.id.tv_money_full_reduce);
        tvMoneyCoupon = (TextView) findViewById(R.id.tv_money_coupon);
        tvMoneyStill = (TextView) findViewById(R.id.tv_money_still);
        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        linCoupon = (LinearLayout) findViewById(R.id.lin_coupon);
        linCoupon1 = (LinearLayout) findViewById(R.id.lin_coupon1);
        linFullReduce = (LinearLayout) findViewById(R.id.lin_full_reduce);
        linMoney = (LinearLayout) findViewById(R.id.lin_money);

        // The price breakdown block starts visible; the promotion branches below may hide it
        // again.
        linMoney.setVisibility(View.VISIBLE);
        tvNeedMoney = (TextView) findViewById(R.id.tv_need_money);
        tvNullVisitor = (TextView) findViewById(R.id.tv_null_visitor);
        tvVisitorName = (TextView) findViewById(R.id.tv_visitor_name);
        tvVisitorTel = (TextView) findViewById(R.id.tv_visitor_tel);
        tvVisitorId = (TextView) findViewById(R.id.tv_visitor_id);
        linVisitorInfo = (LinearLayout) findViewById(R.id.lin_visitor_info);
        linSpecial = (LinearLayout) findViewById(R.id.lin_special);

        recyclerViewSpecial = (MaxRecyclerView) findViewById(R.id.recyclerView2);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        recyclerViewSpecial.setLayoutManager(layoutManager1);
        ictvBack = (IconFontTextview) findViewById(R.id.ictv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("确认订单");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        dataTicket = new ArrayList<Map<String, Object>>();
        //购物车门票格式化
        dataTicket = JsonFormat.formatArray(getIntent().getStringExtra("ticket_list"), new String[]{"ticket_id", "num", "time", "ticket_remain_num", "ticket_name",
                "ticket_sale_price", "site_name", "stadium_name", "ticket_image", "ticket_check_stime", "start_date", "end_date", "is_room", "end_time", "start_time","day"});
        // Each row binds one map parsed from "ticket_list" with the keys listed above; a map with
        // no "day" key is priced per unit, and a map with a "day" key is priced per unit per day.
        recyclerView.setAdapter(new TicketAdapter(ShopActivityConfirmActivity.this, dataTicket, R.layout.item_shopcar_confirm));
        // Linked tickets are numbered after the cart tickets in the ticket[n] request keys, so
        // with 2 cart tickets the first shown linked ticket is posted as ticket[2][...].
        ticketNum = dataTicket.size();
        // getData().getTicket_link() is sized without a null check, so the response must include a
        // ticket_link list, even if it is empty.
        specialBean = new Gson().fromJson(getIntent().getStringExtra("response"), MuseumSpecialBean.class);
        List<MuseumSpecialBean.DataBean.TicketLinkBean> list = new ArrayList<>();
        // Only the list is new: it holds the same TicketLinkBean objects as specialBean, so edits
        // made by the adapter change what specialBean reports.
        if (specialBean.getData().getTicket_link().size() > 0) {
            linSpecial.setVisibility(View.VISIBLE);
            for (int i = 0; i < specialBean.getData().getTicket_link().size(); i++) {

                list.add(specialBean.getData().getTicket_link().get(i));
            }
            recyclerViewSpecial.setAdapter(new SpecialTicketAdapter(ShopActivityConfirmActivity.this, list, R.layout.item_museum_ticket_confirm));
        }else{
            // With no linked tickets the section is hidden and no adapter is set.
            linSpecial.setVisibility(View.GONE);
        }
        // First price pass, made before the promotion is parsed, so only the discounts already in
        // couponMoney and fullReduceReduceMoney are applied; the full-reduce branch below
        // recalculates.
        calculatePrice();

        // A second parse of the same JSON gives typed access to visitor_info and pay_list.
        Bean = new Gson().fromJson(getIntent().getStringExtra("response"), ShopActivityConfirmBean.class);
        //格式化参观人信息
        if (!(Bean.data.visitor_info + "").equals("null")) {
            // Concatenating a null reference gives the text "null", so this branch runs only when
            // visitor_info is present.
            tvNullVisitor.setVisibility(View.GONE);
            linVisitorInfo.setVisibility(View.VISIBLE);
            tvVisitorName.setText(Bean.data.visitor_info.visitor_name);
            tvVisitorTel.setText("手机号：" + Bean.data.visitor_info.visitor_mobile);
            tvVisitorId.setText("身份证：" + Bean.data.visitor_info.visitor_type_number);
            // Sent as biz_visitor_id on confirm; without visitor_info, visitorId keeps its
            // inherited value.
            visitorId = Bean.data.visitor_info.biz_visitor_id + "";
        } else {
            // With no saved visitor the prompt row is shown; tapping it opens ChoseVisitorActivity
            // like the info row does.
            tvNullVisitor.setVisibility(View.VISIBLE);
            linVisitorInfo.setVisibility(View.GONE);
        }
        //格式化返回数据
        try {

            // A third parse reads the data object as plain maps for the promotion and coupon
            // fields.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("response"));
            Map<String, Object> jsonMap = JsonFormat.formatJson(jsonObject.get("data"),
                    new String[]{"coupon_list_num", "promotion_info", "coupon_list", "need_pay", "ticket_link"});

            //优惠信息
            Map<String, Object> map = JsonFormat.formatJson(jsonMap.get("promotion_info"), new String[]{"biz_pt_id", "pt_discount", "pt_limit", "pt_type"});
            // In this method couponlist is used only to test whether any coupon exists for the
            // pt_type 3 branch.
            List<Map<String, Object>> couponlist = JsonFormat.formatArray(jsonMap.get("coupon_list"), new String[]{"biz_pt_id", "pt_discount", "pt_limit", "pt_image", "pt_stime", "pt_etime"});

            // equals(2) and equals(3) below match only when the parsed pt_type is an Integer of
            // that value, because the literals autobox to Integer.
            ptType = map.get("pt_type").toString();
            //满减
            if (map.get("pt_type").equals(2) && Float.valueOf(jsonMap.get("need_pay").toString())>=Float.valueOf(map.get("pt_limit").toString())) {
                if (Float.valueOf(jsonMap.get("need_pay").toString()) >= Float.valueOf(map.get("pt_limit").toString())) {
                    // Full-reduce promotion: when need_pay reaches pt_limit, pt_discount is stored
                    // and subtracted by calculatePrice. For example, need_pay 120, pt_limit 100
                    // and pt_discount 20 with no coupon shows 100 still to pay.
                    linMoney.setVisibility(View.VISIBLE);
                    linFullReduce.setVisibility(View.VISIBLE);
                    // Sent as biz_pt_id on confirm.
                    biz_pc_id_3 = map.get("biz_pt_id").toString();
                    fullReduceFullMoney = Float.valueOf(map.get("pt_limit").toString());
                    fullReduceReduceMoney = Float.valueOf(map.get("pt_discount").toString());
                    tvMoneyFullReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(fullReduceReduceMoney));
                    calculatePrice();
                } else {
                    linMoney.setVisibility(View.GONE);
                }
            }else if (map.get("pt_type").equals(3) && Float.valueOf(jsonMap.get("need_pay").toString())>=Float.valueOf(map.get("pt_limit").toString())&&couponlist.size()>0) {
                // Coupon promotion: it needs need_pay at or above pt_limit and at least one
                // coupon. It shows the coupon rows with coupon_list_num and keeps the raw
                // coupon_list JSON for SelectCouponActivity, but it subtracts no amount here.
                linFullReduce.setVisibility(View.GONE);
                linMoney.setVisibility(View.VISIBLE);
                linCoupon.setVisibility(View.VISIBLE);
                linCoupon1.setVisibility(View.VISIBLE);
                tvCouponNum.setText(String.format("优惠券(%s张)", jsonMap.get("coupon_list_num").toString()));
                couponJson = jsonMap.get("coupon_list").toString();

            } else {
                // Any other promotion type, or a threshold that is not met, hides the price
                // breakdown.
                linMoney.setVisibility(View.GONE);
            }

            for (int i = 0; i < Bean.data.pay_list.size(); i++) {
                listPay.add(Bean.data.pay_list.get(i));
            }
            // PayAdapter marks the first option as selected on its first bind and sets payType
            // from it.
            recyclerViewPay.setAdapter(new PayAdapter(ShopActivityConfirmActivity.this, listPay, R.layout.item_pay));

        } catch (JSONException e) {
            // Only a JSONException is caught; the click and invoice setup after this block still
            // runs.
            e.printStackTrace();
        }

        // Each listed id routes to onClick below, including both the visitor info row and the
        // empty-visitor prompt.
        setOnClick(this, R.id.tv_agreement, R.id.lin_invoice, R.id.lin_coupon, R.id.ictv_back, R.id.tv_confirm, R.id.lin_visitor_info, R.id.tv_null_visitor);

        // The invoice views are looked up here. onClick reads the invoice fields, and the invoice
        // text "invoice" must be non-null because equals is called on it.
        tvInvoice = (TextView) findViewById(R.id.tv_invoice);
        tvInvoiceHead = (TextView) findViewById(R.id.tv_invoice_head);
        tvInvoiceTel = (TextView) findViewById(R.id.tv_invoice_tel);
        tvInvoiceAccount = (TextView) findViewById(R.id.tv_invoice_account);
        tvInvoiceNum = (TextView) findViewById(R.id.tv_invoice_num);
        tvInvoiceAddress = (TextView) findViewById(R.id.tv_invoice_address);
        tvInvoiceOnline = (TextView) findViewById(R.id.tv_invoice_online);
        tvInvoiceType = (TextView) findViewById(R.id.tv_invoice_type);
        linInvoiceInfo = (LinearLayout) findViewById(R.id.lin_invoice_info);
        linCompany = (LinearLayout) findViewById(R.id.lin_company);
        // Its text is sent as "remark" on confirm.
        etRemark = (EditText) findViewById(R.id.et_remark);

    }

    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports as repeats for this view id are ignored.
        if (!ButtonUtils.isFastDoubleClick(v.getId())) {
            switch (v.getId()) {
                case R.id.tv_agreement:
                    showProgressDialog(this);
                    // Loads the agreement text for the current token under request code 3.
                    openUrl(Cons.URL.BASE + "/system/agreement", new RequestParams(new String[]{"token"}, new String[]{getToken()}), 3);
                    break;

                case R.id.tv_confirm:
                    // Confirm works only after the agreement box is checked.
                    if (isAgreement) {
                        showProgressDialog(this);
                        // These empty lists are replaced by copies of the intent's lists, so the
                        // values appended below do not change the intent's extras.
                        List<String> postKey = new ArrayList<>();
                        List<String> postValue = new ArrayList<>();
                        //获取关键词
                        postKey = new ArrayList<>(getIntent().getStringArrayListExtra("postKey"));
                        //获取对应关键词的值
                        postValue = new ArrayList<>(getIntent().getStringArrayListExtra("postValue"));
                        //参观人ID
                        postKey.add("biz_visitor_id");
                        // Keys and values are appended in pairs, so index i of postKey must match
                        // index i of postValue when the arrays are built.
                        postValue.add(visitorId);
                        //支付方式
                        postKey.add("pay_type");
                        postValue.add(payType);
                        //优惠ID
                        postKey.add("biz_pt_id");
                        postValue.add(biz_pc_id_3);
                        //优惠类型
                        postKey.add("pt_type");
                        postValue.add(ptType);
                        //签名
                        postKey.add("sign");
                        postValue.add("1111");
                        postKey.add("remark");
                        postValue.add(etRemark.getText().toString());
                        postKey.add("invoice");
                        postValue.add(invoice);
                        // Invoice fields are added only when invoice is "1". account, taxnum and
                        // address are added only for is_company "2", while phone, buyername and
                        // is_paper are added for any invoice.
                        if (invoice.equals("1")) {
                            postKey.add("is_company");
                            postValue.add(is_company);
                            if (is_company.equals("2")) {
                                postKey.add("account");
                                postValue.add(account);
                                postKey.add("taxnum");
                                postValue.add(taxnum);
                                postKey.add("address");
                                postValue.add(address);
                            }
                            postKey.add("phone");
                            postValue.add(phone);
                            postKey.add("buyername");
                            postValue.add(buyername);
                            postKey.add("is_paper");
                            postValue.add(is_paper);
                        }
                        // For example, with 2 cart tickets and linked tickets shown, hidden and
                        // shown, the two shown ones are posted as ticket[2] and ticket[3]; hidden
                        // tickets take no index.
                        int ticketOrder=ticketNum;
                            for(int i=0;i<specialBean.getData().getTicket_link().size();i++){
                                // Only linked tickets with is_show "1" are ordered, using the
                                // quantity the adapter last stored.
                                if (specialBean.getData().getTicket_link().get(i).getIs_show().equals("1")) {
                                    postKey.add(String.format("ticket[%s][biz_ticket_id]",ticketOrder));
                                    postValue.add(specialBean.getData().getTicket_link().get(i).getBiz_ticket_id()+"");
                                    postKey.add(String.format("ticket[%s][ticket_number]",ticketOrder));
                                    postValue.add(specialBean.getData().getTicket_link().get(i).getNum()+"");
                                    ticketOrder=ticketOrder+1;
                                }
                            }

                        // Both lists become parallel arrays for RequestParams; the order request
                        // uses code 1.
                        openUrl(Cons.URL.BASE + "/diy/pay", new RequestParams(postKey.toArray(new String[postKey.size()]), postValue.toArray(new String[postValue.size()])), 1);

                    } else {
                        ToastTool.showToast(this, getString(R.string.text_must_agreement));
                    }
                    break;

                case R.id.ictv_back:
                    // Result code 1 is set before closing so the calling screen receives it.
                    setResult(1);
                    finish();
                    break;
                case R.id.lin_coupon:
                    Intent toCoupon = new Intent(this, SelectCouponActivity.class);
                    // The stored coupon JSON and the current couponPosition as text let
                    // SelectCouponActivity show its list and mark the current choice.
                    toCoupon.putExtra("coupon_json", couponJson);
                    toCoupon.putExtra("position", couponPosition + "");
                    Log.d("couponJson", couponJson);
                    // Request code 3 here is an activity result, separate from the agreement
                    // request that also uses 3.
                    startActivityForResult(toCoupon, 3);
                    break;

                case R.id.lin_invoice:
                    Intent intent2 = new Intent(this, InvoiceActivity.class);
                    // Earlier invoice details are passed back only when an invoice was already
                    // chosen, so the form can be pre-filled.
                    intent2.putExtra("invoice", invoice);
                    if (invoice.equals("1")) {
                        intent2.putExtra("is_company", is_company);
                        intent2.putExtra("account", account);
                        intent2.putExtra("taxnum", taxnum);
                        intent2.putExtra("address", address);
                        intent2.putExtra("buyername", buyername);
                        intent2.putExtra("phone", phone);
                        intent2.putExtra("is_paper", is_paper);
                    }
                    startActivityForResult(intent2, InvoiceActivity.REQUEST_CODE);
                    break;
                case R.id.lin_visitor_info:
                case R.id.tv_null_visitor:
                    Intent intent = new Intent(this, ChoseVisitorActivity.class);
                    // Either visitor row opens the visitor picker under request code 2.
                    startActivityForResult(intent, 2);
                    break;

            }
        }

    }

    /**
     * 计算价格
     */
    @Override
    protected void calculatePrice() {
        // The total is rebuilt from scratch on each call, so repeated calls never add to an
        // earlier result.
        float total = 0;
        for (int i = 0; i < dataTicket.size(); i++) {
            // A ticket with a "day" key costs price × num × day, for example 80 × 2 × 3 = 480. If
            // "day" is empty or null the ticket adds nothing.
            if(dataTicket.get(i).containsKey("day")){
                if(!dataTicket.get(i).get("day").toString().equals("") &&! (dataTicket.get(i).get("day")+"").equals("null")){
                    total += Float.valueOf(dataTicket.get(i).get("ticket_sale_price").toString())*Float.valueOf(dataTicket.get(i).get("num").toString())*Float.valueOf(dataTicket.get(i).get("day").toString());
                }}else{
                // A ticket without a "day" key costs price × num.
                total += Float.valueOf(dataTicket.get(i).get("ticket_sale_price").toString())*Float.valueOf(dataTicket.get(i).get("num").toString());
            }
        }
        // A linked ticket counts only while is_show is "1". For example, price "30" with num 2
        // adds 60.
        for(int i=0;i<specialBean.getData().getTicket_link().size();i++){
            if (specialBean.getData().getTicket_link().get(i).getIs_show().equals("1")) {
                total += Float.valueOf(specialBean.getData().getTicket_link().get(i).getTicket_sale_price())* specialBean.getData().getTicket_link().get(i).getNum();
            }
        }
        tvMoneyTotal.setText(getString(R.string.text_rmb) + FormatFloat.m2(total));
        // The amount to pay subtracts both discounts from the total. For example, total 150 with a
        // coupon of 10 and a full reduction of 20 gives 120, shown in both the bottom bar and the
        // breakdown.
        Float need = total - couponMoney - fullReduceReduceMoney;
        tvNeedMoney.setText(FormatFloat.m2(need));
        tvMoneyStill.setText(getString(R.string.text_rmb) + FormatFloat.m2(need));
    }

    @Override
    protected int setContentView() {
        // The layout shares its name with the cart confirmation screen and provides every id
        // looked up in initView.
        return R.layout.activity_shopcar_confirm;
    }

    /**
     * Binds one cart ticket map per row; the maps come from dataTicket.
     */
    public class TicketAdapter extends UltimateRecycleAdapter {
        public TicketAdapter(android.content.Context context, java.util.List list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        protected void convert(Object item, final UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            // Without "day" the row shows the unit price. With a non-empty "day" it shows price ×
            // day, and the quantity appears separately as "x" + num. If "day" is empty or null,
            // tv_money is not set in this bind.
            if(!map.containsKey("day")) {
                holder.setText(R.id.tv_money, getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf(map.get("ticket_sale_price").toString())));
            }else if (!map.get("day").toString().equals("") && !(map.get("day")+"").equals("null")){
                holder.setText(R.id.tv_money, getString(R.string.text_rmb) + FormatFloat.m2((Float.valueOf(map.get("ticket_sale_price").toString()))*(Integer.valueOf(map.get("day").toString()))));
            }
            holder.setText(R.id.tv_num, "x" + map.get("num"));
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("ticket_image").toString(), (ImageView) holder.getView(R.id.img));
            // A room ticket (is_room "1") shows its stay range and the night count from "day";
            // other tickets show their use time.
            if (map.get("is_room").toString().equals("1")) {
                holder.setText(R.id.tv_date, "入住时间：" + map.get("start_time")+"~"+map.get("end_time"));
                holder.setText(R.id.tv_site, String.format("共住%s晚", map.get("day").toString()));
            } else {
                holder.setText(R.id.tv_date, "使用时间：" + map.get("time"));
            }

        }
    }

    /**
     * Binds one payment option per row from listPay, reading by position instead of using the item
     * argument.
     */
    public class PayAdapter extends UltimateRecycleAdapter {
        public PayAdapter(android.content.Context context, java.util.List<ShopActivityConfirmBean.DataBean.PayListBean> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        protected void convert(Object item, final UltimateRecycleHolder holder, final int position1) {
            //支付方式名称
            holder.setText(R.id.tv_pay, listPay.get(position1).pay_name);
            // Default choice: the first option is selected and payType is set from it, but only
            // while isFirst is still true.
            if (position1 == 0 && isFirst) {
                listPay.get(position1).is_select = true;
                payType = listPay.get(position1).pay_type + "";
            }
            //根据支付方式名称设置对应图标
            if (listPay.get(position1).pay_name.contains("微信")) {
                // The icon is chosen by matching text in pay_name, and names with neither match
                // get the generic icon.
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_wxpay);
            } else if (listPay.get(position1).pay_name.contains("支付宝")) {
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_alipay);
            } else {
                holder.setBackgroundResource(R.id.img_pay, R.drawable.icon_pay);
            }

            // A tap clears every is_select flag, selects this row, rebinds all rows and stores its
            // pay_type, so exactly one option stays selected after any tap.
            holder.setOnClickListener(R.id.lin_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //先将所有选中状态初始化为false
                    for (int i = 0; i < listPay.size(); i++) {
                        listPay.get(i).is_select = false;
                    }
                    //点击的item的选中状态设置为true
                    listPay.get(position1).is_select = true;
                    //刷新
                    notifyDataSetChanged();
                    //支付方式
                    payType = listPay.get(position1).pay_type + "";
                }
            });
            //item对应的选中状态
            if (listPay.get(position1).is_select) {
                // The selection icon follows the stored is_select flag, so rebinding keeps the
                // chosen row marked.
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            } else {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
            }
            // Cleared after every bind so later rebinds do not reselect row 0 over the user's
            // choice.
            isFirst = false;
        }
    }
    /**
     * Lists the linked tickets with a select toggle, a quantity stepper and a buy-notice popup;
     * all edits are written to the TicketLinkBean objects shared with specialBean.
     */
    public class SpecialTicketAdapter extends UltimateRecycleAdapter {
        public SpecialTicketAdapter(android.content.Context context, java.util.List<MuseumSpecialBean.DataBean.TicketLinkBean> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
            // Keeps a typed reference to the same list so convert and the click handlers can read
            // ticket fields directly.
            datum=data;
        }
        /**
         * numMax and numMin are shared by all rows and are overwritten on each bind and tap, so
         * they hold the values of the row handled last.
         */
        private int numMax = 100;
        private int numMin = 1;
        private List<MuseumSpecialBean.DataBean.TicketLinkBean> datum;
        @Override
        protected void convert(Object item, final UltimateRecycleHolder holder, final int position) {
            holder.setText(R.id.tv_name, datum.get(position).getTicket_name());
            holder.setText(R.id.tv_price, getString(R.string.text_rmb) +datum.get(position).getTicket_sale_price());
            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> intro=new ArrayList<>();
                    // The popup receives the buy, use and refund texts in that order.
                    intro.add(datum.get(position).getTicket_buy_intro());
                    intro.add(datum.get(position).getTicket_use_intro());
                    intro.add(datum.get(position).getTicket_refund_intro());
                    NoticePopWindow.addWindow(ShopActivityConfirmActivity.this, intro);
                }
            });
            // Limits come from the ticket's text fields parsed as integers: ticket_remain_num as
            // the initial maximum and ticket_num as the minimum sale quantity.
            numMax=Integer.valueOf(datum.get(position).getTicket_remain_num());
            numMin=Integer.valueOf(datum.get(position).getTicket_num());
            // While is_first is true, each bind resets the quantity to the minimum. A plus or
            // minus tap clears is_first, so later binds keep the user's count.
            if(datum.get(position).getIs_first()) {
                holder.setText(R.id.et_num, numMin + "");
                datum.get(position).setNum(numMin);
            }
            holder.setOnClickListener(R.id.img_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling is_show decides whether calculatePrice and the confirm request
                    // include this ticket; the price is recalculated and then every row is
                    // rebound.
                    if(datum.get(position).getIs_show().equals("1")){
                        datum.get(position).setIs_show("0");
                    }else{
                        datum.get(position).setIs_show("1");
                    }
                    calculatePrice();
                    notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plus button caps at ticket_big_num. For example, with a limit of 5, a
                    // count of 4 becomes 5 and the plus icon dims, and a further tap only shows
                    // the limit toast.
                    numMax=Integer.valueOf(datum.get(position).getTicket_big_num());
                    if(datum.get(position).getNum()==numMax) {
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        ToastTool.showToast(getContext(), getString(R.string.text_order_max));
                    }else{
                        datum.get(position).setNum(datum.get(position).getNum()+1);
                        if(datum.get(position).getNum()==numMax) {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        } else {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus_light);
                        }
                        calculatePrice();
                    }
                    holder.setText(R.id.et_num, datum.get(position).getNum() + "");
                    // After any plus tap the minus icon is shown lit, since the count may now be
                    // lowered.
                    holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce_light);
                    datum.get(position).setIs_first(false);
                    notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button stops at ticket_num. For example, with a minimum of 2, a
                    // count of 3 becomes 2 and the minus icon dims, and a further tap shows the
                    // "2张起售" toast.
                    numMin=Integer.valueOf(datum.get(position).getTicket_num());
                    if (datum.get(position).getNum() > numMin) {
                        datum.get(position).setNum(datum.get(position).getNum() - 1);
                        calculatePrice();
                        if(datum.get(position).getNum()==numMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        }else{
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce_light);
                        }
                    }else if(datum.get(position).getNum()==numMin){
                        holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        ToastTool.showToast(getContext(), numMin + "张起售");
                    }
                    holder.setText(R.id.et_num, datum.get(position).getNum() + "");
                    // After a minus tap the plus icon is shown lit, and is_first is cleared so the
                    // next bind keeps the new count.
                    holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus_light);
                    datum.get(position).setIs_first(false);
                    notifyDataSetChanged();
                }
            });
            ((EditText)holder.getView(R.id.et_num) ).setEnabled(false);
            // The count field is disabled just above, so the stepper buttons are the only way to
            // change it. A ticket with is_show "0" shows the unselected icon and hides its
            // quantity row.
            if (datum.get(position).getIs_show().equals("0")) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                holder.setVisibility(R.id.lin_num,View.GONE);
            }else{
                holder.setVisibility(R.id.lin_num,View.VISIBLE);
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            }
        }
    }
}
