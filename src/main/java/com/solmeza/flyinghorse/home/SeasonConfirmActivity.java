/*
 * Runs the order-confirmation screen for a package ticket. The screen is built from a JSON result
 * passed in the launching intent and parsed once with Gson into Bean. initView binds the views and
 * fills the ticket, special-package, payment-method and visitor sections, then getDataFromHttp
 * picks a default discount from the coupon list or the tm balance. calculatePrice recomputes the
 * shown total whenever the discount, a special-package selection or a count changes. Confirming
 * posts parallel key/value lists to /tickets/pay, and onConnComplete routes the reply to Alipay,
 * WeChat pay or the success screen. The visitor, coupon and invoice sub-screens report back
 * through onActivityResult, keyed by result code.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.solmeza.flyinghorse.bean.SeasonConfirmBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.MyOrderActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.FormatFloat;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class SeasonConfirmActivity extends BaseNetActivity implements View.OnClickListener {
    //title
    private TextView tvTitle;

    //ticketInfo
    private TextView tvNum;
    private ImageView Img;
    private TextView tvName; //名字
    private TextView tvTime; //时间
    private TextView tvPrice; //价格
    private TextView tvMoney; //合计金额
    private TextView tvMoneyTotal; //共计
    private TextView tvDiscountMoney; //优惠金额
    private TextView tvMoneyStill; //仍需支付
    protected TextView tvInvoice; //是否需要发票
    public MaxRecyclerView recyclerViewPay;
    private TextView tvNullVisitor; //请添加游玩人
    private TextView tvVisitorName; //游玩人
    private TextView tvVisitorTel; //电话
    private TextView tvVisitorId; //身份证
    private LinearLayout linVisitorInfo; //游玩人信息
    private LinearLayout linTicketInfo; //门票信息
    private LinearLayout linCoupon; //优惠券
    private LinearLayout linCoupon1; //优惠券1(使用记录)
    private TextView tvCouponNum; //xxx优惠券(1)张
    private TextView tvMoneyReduce; //使用优惠券立减
    private TextView tvMoneyCoupon; //优惠券优惠
    private LinearLayout linMoney; //使用优惠券的部分
    private MaxRecyclerView recyclerView; //门票

    private LinearLayout linSpecial;
    private MaxRecyclerView recyclerViewSpecial;
    private TextView tvDetails;
    private TextView tvDetailsMoney;
    private EditText etRemark; //备注
    protected TextView tvInvoiceHead;//抬头
    protected TextView tvInvoiceTel;//电话
    protected TextView tvInvoiceAccount;//单位账号
    protected TextView tvInvoiceNum;//纳税人识别号
    protected TextView tvInvoiceAddress;//地址
    protected TextView tvInvoiceOnline;//是否线上发票
    protected TextView tvInvoiceType;//发票抬头 单位/个人
    private LinearLayout linTm;//泰铢
    private TextView tvTmReduce; //使用泰铢立减
    private ImageView imgTmSelect;
    private ImageView imgCouponSelect;
    protected LinearLayout linInvoiceInfo;//发票信息
    protected LinearLayout linCompany;//单位
    /**
     * Starts as "" and is set only by PayAdapter, on its first bind or when a row is tapped; it is
     * sent as pay_type on confirm.
     */
    private String payType = ""; //支付方式

    private String visitorId = ""; //游玩人id
    private int numTicket = 1;
    /**
     * Sum over ticket_list of (sale price minus package price) times count, built once in
     * initView; calculatePrice subtracts it to get stillMoney.
     */
    private float discoutMoney = 0; //购票的优惠
    private float totalMoney = 0; //购票总金额
    private float stillMoney = 0; //仍需支付
    private String biz_order_id = ""; //订单号
    private String biz_pc_id_2 = ""; //优惠券id
    private String invoice = "2"; //是否需要发票 1需要 2不需要
    private SeasonConfirmBean Bean;
    //是否首次进入该界面
    public boolean isFirst = true;
    /**
     * Holds its own copy of Bean's pay list; PayAdapter flips is_selected on these elements.
     */
    public List<SeasonConfirmBean.PayListBean> listPay = new ArrayList<>();
    private boolean isAgreement = false;
    /**
     * Set only by the SpecialTicketAdapter constructor, so it stays null when ticket_link is empty
     * and no adapter is built; getNum and the adapter's click handlers read it.
     */
    private List<SeasonConfirmBean.TicketLinkBean> mDatum;
    private int numMax = 1; //最大购买数量
    private String couponJson; //优惠券
    /**
     * Holds the string "null" when no coupon is chosen and the list index as a string otherwise;
     * it is handed to SelectCouponActivity so it can mark the current choice.
     */
    private String couponPosition = "null"; //优惠券
    private float couponMoney = 0; //优惠券金额
    private float tmMoney = 0; //泰铢金额
    // 使用优惠券/泰铢的类型, 0:没有使用, 1:优惠券 3:泰铢
    private int discountType = 0;
    private int couponCnt = 0; //优惠券张数
    // 使用优惠券/泰铢的权重
    int discountWeight = 0;

    //发票信息
    private String is_company;
    /**
     * These invoice fields stay null until InvoiceActivity returns; confirm reads them only when
     * invoice is "1", which needs that result first because invoice starts as "2".
     */
    private String account;
    private String taxnum;
    private String address;
    private String buyername;
    private String phone;
    protected String is_paper;

    /**
     * Every extra is a String. "number" must parse as an int and "result" must be JSON for
     * SeasonConfirmBean, because initView converts both without any guard.
     */
    public static void actionStart(Context context, String result, String date, String number, String name, String pt_id, String sess_ticket) {
        Intent intent = new Intent(context, SeasonConfirmActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("date", date);
        intent.putExtra("number", number);
        intent.putExtra("name", name);
        intent.putExtra("biz_pt_id", pt_id);
        intent.putExtra("sess_ticket", sess_ticket);

        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setNullView(false);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        //checkBox控件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isAgreement gates the confirm button; unchecking also shows the must-agree toast
                // right away.
                if (isChecked) {
                    isAgreement = true;
                } else {
                    isAgreement = false;
                    showToast(getResources().getString(R.string.text_must_agreement));
                }
            }
        });
        // The payment list's layout manager is set here, but its adapter is attached only after
        // Bean has been parsed further down.
        recyclerViewPay = (MaxRecyclerView) findViewById(R.id.recyclerView_pay);
        LinearLayoutManager layoutManagerPay = new
                LinearLayoutManager(this);
        recyclerViewPay.setLayoutManager(layoutManagerPay);


        //title
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("确认订单");
        // 门票数
        tvNum = (TextView) findViewById(R.id.tv_num);
        // Integer.valueOf throws NumberFormatException when the "number" extra is missing or not
        // numeric, so the screen cannot open without a valid count.
        numTicket = Integer.valueOf(getIntent().getStringExtra("number")); //门票数目
        tvNum.setText("x" + numTicket);

        Img = (ImageView) findViewById(R.id.img);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvMoneyTotal = (TextView) findViewById(R.id.tv_money_total);
        tvDiscountMoney = (TextView) findViewById(R.id.tv_discount_money);
        tvMoneyStill = (TextView) findViewById(R.id.tv_money_still);

        // 游玩人相关
        tvNullVisitor = (TextView) findViewById(R.id.tv_null_visitor);
        tvVisitorName = (TextView) findViewById(R.id.tv_visitor_name);
        tvVisitorTel = (TextView) findViewById(R.id.tv_visitor_tel);
        tvVisitorId = (TextView) findViewById(R.id.tv_visitor_id);

        linVisitorInfo = (LinearLayout) findViewById(R.id.lin_visitor_info);
        linTicketInfo = (LinearLayout) findViewById(R.id.lin_ticket);
        linMoney = (LinearLayout) findViewById(R.id.lin_money);
        linCoupon = (LinearLayout) findViewById(R.id.lin_coupon);
        linCoupon1 = (LinearLayout) findViewById(R.id.lin_coupon1);
        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        tvMoneyReduce = (TextView) findViewById(R.id.tv_money_reduce);
        tvMoneyCoupon = (TextView) findViewById(R.id.tv_money_coupon);
        linTm = (LinearLayout) findViewById(R.id.lin_tm);
        tvTmReduce = (TextView) findViewById(R.id.tv_tm_reduce);
        imgTmSelect = (ImageView) findViewById(R.id.img_tm_select);
        imgCouponSelect = (ImageView) findViewById(R.id.img_coupon_select);

        //门票
        recyclerView = (MaxRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new
                LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //特殊票
        linSpecial = (LinearLayout) findViewById(R.id.lin_special);
        recyclerViewSpecial = (MaxRecyclerView) findViewById(R.id.recyclerView_special);
        LinearLayoutManager layoutManagerSpecial = new
                LinearLayoutManager(this);
        recyclerViewSpecial.setLayoutManager(layoutManagerSpecial);

        Gson gson = new Gson();
        // Bean is the single source for all later sections; every method below, including
        // calculatePrice and the confirm branch of onClick, reads from it.
        Bean = gson.fromJson(getIntent().getStringExtra("result"), SeasonConfirmBean.class);
        //购票数量
        numMax = Integer.valueOf(Bean.getTicket_info().getSpecial_big_buy_num()) * Integer.valueOf(Bean.getTicket_info().getPt_number()); //最大购买数量
        tvName.setText(getIntent().getStringExtra("name")); //名字
        tvTime.setText("使用日期：" + getIntent().getStringExtra("date")); //时间
        // Concatenating with "" lets Float.valueOf take pt_limit whatever type the getter returns.
        tvPrice.setText(getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf("" + Bean.getTicket_info().getPt_limit()))); //门票的限价(套票的价格)
        // Shows need_pay unformatted for now; calculatePrice replaces this text with the formatted
        // total a few lines later.
        tvMoney.setText("总价：" + getString(R.string.text_rmb) + Bean.getNeed_pay());
        ImageUtils.showUrlImage(this, "1", Bean.getTicket_info().getPt_image(), Img);
        //门票列表
        if (Bean.getTicket_list().size() > 0) {
            linTicketInfo.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new TicketAdapter(getApplicationContext(), Bean.getTicket_list(), R.layout.item_season_ticket_confirm));
            //计算优惠
            for (int i = 0; i < Bean.getTicket_list().size(); i++) {
                // Example: sale price 100, package price 80, count 2 adds 40 to discoutMoney and
                // 200 to totalMoney. calculatePrice then overwrites totalMoney with need_pay, so
                // this sum lasts only until the next line.
                discoutMoney += (Float.valueOf(Bean.getTicket_list().get(i).getTicket_sale_price()) - Float.valueOf(Bean.getTicket_list().get(i).getPt_ticket_price())) * Bean.getTicket_list().get(i).getPt_ticket_num();
                totalMoney += Float.valueOf(Bean.getTicket_list().get(i).getTicket_sale_price()) * Bean.getTicket_list().get(i).getPt_ticket_num();
            }
            // At this point discountType is still 0, so no coupon or tm amount is subtracted yet.
            calculatePrice();
        } else {
            linTicketInfo.setVisibility(View.GONE);
        }
        List<SeasonConfirmBean.TicketLinkBean> list = new ArrayList<>();
        //特殊票种
        if (Bean.getTicket_link().size() > 0) {
            linSpecial.setVisibility(View.VISIBLE);
            for (int i = 0; i < Bean.getTicket_link().size(); i++) {
                // The adapter edits is_show and num on these elements; calculatePrice and the
                // confirm branch read those values back through Bean.getTicket_link().
                list.add(Bean.getTicket_link().get(i));
            }
            recyclerViewSpecial.setAdapter(new SpecialTicketAdapter(this, list, R.layout.item_season_special_confirm));
        } else {
            linSpecial.setVisibility(View.GONE);
        }
        //支付种类
        for (int j = 0; j < Bean.getPay_list().size(); j++) {
            // The loop runs even when the list is empty, and the adapter is attached in either
            // case.
            listPay.add(Bean.getPay_list().get(j));
        }
        recyclerViewPay.setAdapter(new PayAdapter(this, listPay, R.layout.item_pay));
        //游玩人信息
        if (!("" + Bean.getVisitor_info()).equals("null")) {
            tvNullVisitor.setVisibility(View.GONE);
            linVisitorInfo.setVisibility(View.VISIBLE);
            tvVisitorName.setText(Bean.getVisitor_info().getVisitor_name());
            tvVisitorTel.setText("手机号：" + Bean.getVisitor_info().getVisitor_mobile());
            tvVisitorId.setText("身份证：" + Bean.getVisitor_info().getVisitor_type_number());
            visitorId = Bean.getVisitor_info().getBiz_visitor_id() + "";
        } else {
            tvNullVisitor.setVisibility(View.VISIBLE);
            linVisitorInfo.setVisibility(View.GONE);
        }
        // Every id in this array dispatches to onClick below, which throttles repeat taps per view
        // id.
        setOnClick(this, new int[]{R.id.tv_agreement, R.id.lin_invoice, R.id.ictv_back, R.id.tv_confirm, R.id.tv_null_visitor, R.id.lin_visitor_info, R.id.lin_coupon, R.id.img_tm_select, R.id.img_coupon_select,});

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
        etRemark = (EditText) findViewById(R.id.et_remark);

        // Must run after the coupon, tm and select views above are bound, since it sets their
        // visibility and text.
        getDataFromHttp();

    }

    /**
     * 获取优惠券和泰铢
     */
    private void getDataFromHttp() {
        // Reads the voucher list and tm amount straight from Bean; no request is made here.
        SeasonConfirmBean.VouchersInfoBean vouchers = Bean.getValid_vouchers();
        List<SeasonConfirmBean.VouchersInfoBean.VouchersDetailInfo> mDatas = vouchers.getList();
        // When the list is null or empty, couponCnt stays 0 and the coupon rows keep their layout
        // visibility.
        if (mDatas != null && mDatas.size() > 0) {
            couponCnt = vouchers.getTotal();  // 优惠券一共的张数
            Log.d("couponCnt", String.valueOf(couponCnt));
            if (couponCnt > 0) {
                linCoupon.setVisibility(View.VISIBLE);
                linCoupon1.setVisibility(View.VISIBLE);
                tvCouponNum.setText("优惠券(" + couponCnt + ")张");

                Gson gson = new Gson();
                // The whole list is serialized so SelectCouponActivity can show it when the coupon
                // row is tapped.
                couponJson = gson.toJson(mDatas);
                //默认使用第一张券
                SeasonConfirmBean.VouchersInfoBean.VouchersDetailInfo voucherTmp = mDatas.get(0);
                //优惠券优惠
                couponMoney = Float.parseFloat(voucherTmp.getDis_amount());
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + couponMoney);
                tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + couponMoney);
                biz_pc_id_2 = voucherTmp.getBiz_voucher_id() + "";
                // Marks index 0 as the current choice for SelectCouponActivity, matching the
                // voucher id taken just above.
                couponPosition = "0";
                calculatePrice();
            } else {
                linCoupon.setVisibility(View.GONE);
                linCoupon1.setVisibility(View.GONE);
            }
        }

        // 当前用户的可用泰铢
        String tm_amount = Bean.getTm_amount();
        // The row is hidden for an empty amount or the exact string "0"; any other text is parsed
        // as the tm balance.
        if (TextUtils.isEmpty(tm_amount) || tm_amount.equals("0")) {
            linTm.setVisibility(View.GONE);
        } else {
            linTm.setVisibility(View.VISIBLE);
            tmMoney = Float.parseFloat(tm_amount);
            tvTmReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf(tmMoney)));
        }

        // Example: coupon 10 and tm 0 give discountWeight 1; coupon 10 and tm 5 give 2.
        Float[] discountAmounts = {couponMoney, tmMoney};
        for (int i = 0; i < discountAmounts.length; ++i) {
            if (discountAmounts[i] > 0) {
                ++discountWeight;
            }
        }

        // With both discounts available the coupon is preselected and both select icons are shown,
        // so the user can switch to tm.
        if (discountWeight > 1) {
            // 可以使用多种节省方式
            imgCouponSelect.setVisibility(View.VISIBLE);
            imgTmSelect.setVisibility(View.VISIBLE);
            imgCouponSelect.setImageResource(R.drawable.icon_selected);
            discountType = 1;
        } else if (discountWeight == 1) {
            // 只可以用一种节省方式, 如果有多张优惠券, 那么默认用第一张
            if (couponCnt > 0) {
                discountType = 1;
            }
            if (tmMoney > 0) {
                imgTmSelect.setVisibility(View.VISIBLE);
                imgTmSelect.setImageResource(R.drawable.icon_selected);
                discountType = 3;
            }
        } else {
            // 无法节省
            discountType = 0;
        }

        // Recomputes only when a discount source exists; otherwise the total from initView stands.
        if (couponCnt > 0 || tmMoney > 0) {
            calculatePrice();
        }


    }

    //判断是否到达了购买的上限
    private boolean getNum() {
        // Sums num over the specials whose is_show is "1". Example: numMax 6 with selected counts
        // 4 and 2 gives 6, so it toasts and returns true; with 4 and 1 it returns false.
        int specialTicketNum = 0;
        for (int i = 0; i < mDatum.size(); i++) {
            if (mDatum.get(i).getIs_show().equals("1")) {
                specialTicketNum += mDatum.get(i).getNum();
            }
        }
        if (specialTicketNum < numMax) {
            return false; //没到达上限
        } else {
            //toast提醒
            ToastTool.showToast(getApplicationContext(), getString(R.string.text_buy_order_max));
            return true; //到达上限
        }
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... obj) {
        // Request code 1 is the pay reply sent from the confirm branch of onClick, and 4 is the
        // agreement text from the tv_agreement branch.
        switch (requestCode) {
            case 1:
                // JsonFormat pulls the listed keys out of the reply; order_info is parsed again to
                // reach biz_order_id.
                Map<String, Object> dataMap = JsonFormat.formatJson(result, new String[]{"pay_info", "pay_type", "order_info", "need_pay"});
                //订单号
                Map<String, Object> orderInfo = JsonFormat.formatJson(dataMap.get("order_info"), new String[]{"biz_order_id"});
                biz_order_id = orderInfo.get("biz_order_id").toString();
                // need_pay from the server replaces the locally computed stillMoney; a zero amount
                // skips payment and goes straight to the success screen.
                stillMoney = Float.parseFloat(dataMap.get("need_pay").toString());

                if (stillMoney == 0.0) {
                    PaySuccessActivity.actionStart(SeasonConfirmActivity.this, biz_order_id);
                    SeasonConfirmActivity.this.finish();
                } else {
                    // pay_type "3" goes to Alipay and "2" to WeChat; any other value leaves the
                    // activity open with only the progress dialog dismissed below.
                    switch (dataMap.get("pay_type").toString()) {
                        //支付宝支付
                        case "3":
                            PayHelper.aliPay(SeasonConfirmActivity.this, dataMap.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                                @Override
                                public void onPayFinish(boolean success) {
                                    if (success) {
                                        // A successful Alipay result opens the success screen for
                                        // this order, and a failure opens MyOrderActivity with
                                        // "0"; the activity finishes in both cases.
                                        PaySuccessActivity.actionStart(SeasonConfirmActivity.this, orderInfo.get("biz_order_id").toString());
                                    } else {
                                        MyOrderActivity.actionStart(SeasonConfirmActivity.this, 0 + "");
                                    }
                                    SeasonConfirmActivity.this.finish();
                                }
                            });
                            break;
                        //微信支付
                        case "2":
                            // The order id is stored in PayHelper.tag before the WeChat launch,
                            // and the activity finishes at once without waiting for a payment
                            // result.
                            PayHelper.tag = biz_order_id;
                            Map<String, Object> payInfo = JsonFormat.formatJson(dataMap.get("pay_info"), new String[]{"prepayid"});
                            PayHelper.wxPay(SeasonConfirmActivity.this, payInfo);
                            SeasonConfirmActivity.this.finish();
                            break;
                    }
                }
                break;
            case 4:
                Map<String, Object> stringObjectMap = JsonFormat.formatJson(result, new String[]{"content"});
                AgreementPopWindow.addWindow(SeasonConfirmActivity.this, stringObjectMap.get("content").toString());
                break;
        }
        // Runs after either request code is handled, closing the dialog opened in onClick.
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        //防重复点击事件
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.ictv_back:
                finish();
                break;
            case R.id.img_coupon_select:
            case R.id.lin_coupon: {
                // 跳转到选择优惠券的界面
                Intent intent = new Intent(SeasonConfirmActivity.this, SelectCouponActivity.class);
                intent.putExtra("coupon_json", couponJson);
                intent.putExtra("position", "" + couponPosition);
                // The coupon screen answers with result code 3, which onActivityResult handles by
                // resultCode rather than by this request code.
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.img_tm_select:
                // 选择泰铢
                // 选择权重, 优惠券的权重会被动变化
                if (3 != discountType) {
                    // 从其他类型改为泰铢
                    imgTmSelect.setImageResource(R.drawable.icon_selected);
                    imgCouponSelect.setImageResource(R.drawable.icon_select);
                    discountType = 3;
                } else {
                    imgTmSelect.setImageResource(R.drawable.icon_select);
                    if (discountWeight > 1) {
                        // 可以使用多种节省方式
                        imgCouponSelect.setImageResource(R.drawable.icon_selected);
                        discountType = 1;
                    } else if (discountWeight == 1) {
                        // 只可以用一种节省方式
                        if (couponCnt > 0) {
                            discountType = 1;
                        } else {
                            discountType = 0;
                        }
                    } else {
                        // 无法节省
                        discountType = 0;
                    }
                }
                // The total is recomputed after every toggle so the shown price follows
                // discountType.
                calculatePrice();
                break;
            case R.id.tv_confirm:
                // Without the agreement checkbox ticked, no request is sent and only a toast is
                // shown.
                if (isAgreement) {
                    showProgressDialog(this);
                    // listKey and listValue are paired by index, so every key add must be followed
                    // by exactly one value add in the same order.
                    List<String> listKey = new ArrayList<>();
                    List<String> listValue = new ArrayList<>();
                    listKey.add("sign");
                    listValue.add(NonceStr.getSign());
                    listKey.add("nonce_str");
                    listValue.add(NonceStr.getNonceStr());
                    listKey.add("token");
                    listValue.add(getToken());
                    listKey.add("channel_pot_id");
                    listValue.add("1");
                    listKey.add("pay_type");
                    listValue.add(payType);
                    listKey.add("biz_pt_id");
                    listValue.add(getIntent().getStringExtra("biz_pt_id"));
                    listKey.add("pt_number");
                    listValue.add("" + numTicket);
                    listKey.add("date");
                    listValue.add(getIntent().getStringExtra("date"));
                    listKey.add("biz_visitor_id");
                    listValue.add(visitorId);
                    listKey.add("sess_ticket");
                    listValue.add(getIntent().getStringExtra("sess_ticket"));
                    listKey.add("remark");
                    listValue.add(etRemark.getText().toString());
                    listKey.add("use_tm");
                    // use_tm is "1" only when discountType is 3; the coupon id is sent separately
                    // at the end.
                    if (3 == discountType) {
                        // 使用泰铢
                        listValue.add(String.valueOf(1));
                    } else {
                        listValue.add(String.valueOf(0));
                    }

                    listKey.add("invoice");
                    listValue.add(invoice);
                    // Invoice details are sent only when invoice is "1", and account, taxnum and
                    // address only when is_company is "2".
                    if (invoice.equals("1")) {
                        listKey.add("is_company");
                        listValue.add(is_company);
                        if (is_company.equals("2")) {
                            listKey.add("account");
                            listValue.add(account);
                            listKey.add("taxnum");
                            listValue.add(taxnum);
                            listKey.add("address");
                            listValue.add(address);
                        }
                        listKey.add("phone");
                        listValue.add(phone);
                        listKey.add("buyername");
                        listValue.add(buyername);
                        listKey.add("is_paper");
                        listValue.add(is_paper);
                    }
                    // The index in each key is the position in ticket_link, so skipped entries
                    // leave gaps: if entries 0 and 2 are selected, the keys are biz_sp_pt[0] and
                    // biz_sp_pt[2].
                    for (int i = 0; i < Bean.getTicket_link().size(); i++) {
                        if (Bean.getTicket_link().get(i).getIs_show().equals("1")) {
                            listKey.add(String.format("biz_sp_pt[%s][biz_pt_id]", i));
                            listValue.add("" + Bean.getTicket_link().get(i).getBiz_pt_id());
                            listKey.add(String.format("biz_sp_pt[%s][pt_number]", i));
                            listValue.add("" + Bean.getTicket_link().get(i).getNum());
                        }
                    }
                    // biz_pc_id_2 holds the first voucher's id by default, the id picked in
                    // SelectCouponActivity, "0" after clearing the coupon, or "" when none
                    // existed.
                    listKey.add("biz_pt_id_2");
                    listValue.add(biz_pc_id_2);
                    String[] key = listKey.toArray(new String[listKey.size()]);
                    String[] value = listValue.toArray(new String[listValue.size()]);
                    RequestParams params = new RequestParams(key, value);
                    // The reply comes back to onConnComplete with request code 1.
                    openUrl(Cons.URL.BASE + "/tickets/pay", params, 1);
                } else {
                    ToastTool.showToast(this, getString(R.string.text_must_agreement));
                }
                break;
            case R.id.lin_visitor_info:
            case R.id.tv_null_visitor:
                // ChoseVisitorActivity answers with result code 2, which fills the visitor rows
                // and visitorId.
                startActivityForResult(new Intent(SeasonConfirmActivity.this, ChoseVisitorActivity.class), 2);
                break;
            case R.id.tv_agreement:
                showProgressDialog(this);
                // The agreement text arrives under request code 4 and is shown in
                // AgreementPopWindow.
                openUrl(Cons.URL.BASE + "/system/agreement", new RequestParams(new String[]{"token"}, new String[]{getToken()}), 4);
                break;
            case R.id.lin_invoice:
                Intent intent = new Intent(SeasonConfirmActivity.this, InvoiceActivity.class);
                // The current invoice values are passed along so the invoice screen can show what
                // was entered before.
                intent.putExtra("invoice", invoice);
                if (invoice.equals("1")) {
                    intent.putExtra("is_company", is_company);
                    intent.putExtra("account", account);
                    intent.putExtra("taxnum", taxnum);
                    intent.putExtra("address", address);
                    intent.putExtra("buyername", buyername);
                    intent.putExtra("phone", phone);
                    intent.putExtra("is_paper", is_paper);
                }
                startActivityForResult(intent, InvoiceActivity.REQUEST_CODE);
                break;
        }
    }

    /**
     * Read-only rows for the package's fixed tickets, bound from ticket_list.
     */
    class TicketAdapter extends UltimateRecycleAdapter {
        private List<SeasonConfirmBean.TicketListBean> datum;

        public TicketAdapter(Context context, List<SeasonConfirmBean.TicketListBean> dataList, int layoutId) {
            super(context, dataList, layoutId);
            this.datum = dataList;
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder mHolder, int position) {
            ImageUtils.showUrlImageDrawable(getApplicationContext(), "1", datum.get(position).getTicket_image(), (ImageView) mHolder.getView(R.id.img), (getResources().getDrawable(R.drawable.ic_bg)));
            mHolder.setText(R.id.tv_name, datum.get(position).getTicket_name());
            mHolder.setText(R.id.tv_num, "x" + datum.get(position).getPt_ticket_num());
            // Ticket type 3 rows show the number of nights and the check-in range; all others show
            // the usage date from the intent.
            if (datum.get(position).getTicket_type() == 3) {
                mHolder.setText(R.id.tv_days, String.format("共住%s晚", datum.get(position).getLive_days()));
                mHolder.setText(R.id.tv_date, "入住日期：" + datum.get(position).getTicket_check_stime() + "~" + datum.get(position).getTicket_check_etime());
            } else {
                mHolder.setText(R.id.tv_days, "");
                mHolder.setText(R.id.tv_date, "使用日期：" + getIntent().getStringExtra("date"));
            }
            TextView tvOldPrice = (TextView) mHolder.getView().findViewById(R.id.tv_old_price);
            // The struck-through sale price is filled in but kept hidden, so only the package
            // price below is visible.
            tvOldPrice.setVisibility(View.GONE);
            tvOldPrice.setText(getString(R.string.text_rmb) + datum.get(position).getTicket_sale_price());
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间线
            mHolder.setText(R.id.tv_money, getString(R.string.text_rmb) + datum.get(position).getPt_ticket_price());

        }
    }


    /**
     * Binds each special package with its nested ticket list, a select toggle and plus/minus
     * buttons. It writes is_show and num into the shared mDatum elements, then calls
     * calculatePrice so the total follows.
     */
    public class SpecialTicketAdapter extends UltimateRecycleAdapter {

        /**
         * The lowest count a selected package can have; the minus button stops here.
         */
        private int numMin = 1; //最小数量

        public SpecialTicketAdapter(Context context, List<SeasonConfirmBean.TicketLinkBean> dataList, int layoutId) {
            super(context, dataList, layoutId);
            // Assigns the outer mDatum, which getNum and every click handler below read; nothing
            // else sets it.
            mDatum = dataList;
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder mHolder, int position) {
            RecyclerView recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerView);
            LinearLayoutManager layoutManager = new
                    LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Each bind creates a new nested adapter for this package's ticket list.
            recyclerView.setAdapter(new specialAdapter(getContext(), mDatum.get(position).getTicket_list(), R.layout.item_season_special_ticket_confirm));
            mHolder.setText(R.id.tv_special_ticket, mDatum.get(position).getPt_name()); //票名称
            //门票的限价(套票的价格)
            TextView tvSpecialTicketPrice = (TextView) mHolder.getView().findViewById(R.id.tv_special_ticket_price);
            // The text is the rmb prefix, pt_limit and "/套"; the span recolors only the last two
            // characters, "/套".
            SpannableString priceString = new SpannableString(getString(R.string.text_rmb) + mDatum.get(position).getPt_limit() + "/套");
            priceString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                    priceString.length() - 2, priceString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSpecialTicketPrice.setText(priceString);

            // While is_first is true, every bind resets the count to numMin and shows "1"; the
            // first plus or minus tap clears the flag so later binds keep the count.
            if (mDatum.get(position).getIs_first()) {
                mHolder.setText(R.id.et_num, "1");
                mDatum.get(position).setNum(numMin);
            }

            mHolder.setOnClickListener(R.id.img_select, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a selected package unselects it and hides its count and ticket list;
                    // tapping an unselected one selects it only if the cap allows.
                    if (mDatum.get(position).getIs_show().equals("1")) {
                        mDatum.get(position).setIs_show("0");
                        mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                        mHolder.setVisibility(R.id.lin_num, View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        if (mDatum.get(position).getIs_show().equals("0")) {
                            // This item is not yet selected, so adding the counts of the selected
                            // items to its own does not count it twice. Example: numMax 6, others
                            // 5, own 1 gives 6, which passes; getNum then sees 5 < 6 and the item
                            // is selected. If the others total 6, getNum toasts and the item stays
                            // unselected.
                            int selectedNum = mDatum.get(position).getNum();
                            for (int i = 0; i < mDatum.size(); i++) {
                                if (mDatum.get(i).getIs_show().equals("1")) {
                                    selectedNum += mDatum.get(i).getNum();
                                }
                            }
                            if (selectedNum > numMax) {
                                ToastTool.showToast(getContext(), getString(R.string.text_buy_order_max));
                            } else if (!getNum()) {
                                mDatum.get(position).setIs_show("1");
                                mHolder.setVisibility(R.id.lin_num, View.VISIBLE);
                                mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs for every tap, including refused selections, so the total always
                    // matches is_show and num.
                    calculatePrice();
                }
            });
            // Rebinding restores the icon and visibility from is_show, since views are recycled.
            if (mDatum.get(position).getIs_show().equals("0")) {
                mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                mHolder.setVisibility(R.id.lin_num, View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                mHolder.setVisibility(R.id.lin_num, View.VISIBLE);
                mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
                recyclerView.setVisibility(View.VISIBLE);
            }

            mHolder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the selected total is already at numMax nothing is added. Otherwise the
                    // count rises by one, so it can reach numMax exactly (5 to 6 with numMax 6)
                    // before getNum starts refusing.
                    if (getNum()) {
                        mHolder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                    } else {
                        mDatum.get(position).setNum(mDatum.get(position).getNum() + 1);
                        if (getNum()) {
                            mHolder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        } else {
                            mHolder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        }
                        calculatePrice();
                    }
                    mHolder.setText(R.id.et_num, mDatum.get(position).getNum());
                    mHolder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                    mDatum.get(position).setIs_first(false);
                }
            });

            mHolder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never drops below numMin; at numMin a toast says the package is
                    // sold from 1.
                    if (mDatum.get(position).getNum() > numMin) {
                        mDatum.get(position).setNum(mDatum.get(position).getNum() - 1);
                        calculatePrice();
                        if (mDatum.get(position).getNum() == numMin) {
                            mHolder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        } else {
                            mHolder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        }
                    } else {
                        if (mDatum.get(position).getNum() == numMin) {
                            mHolder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                            //toast提醒
                            ToastTool.showToast(getContext(), numMin + "张起售");
                        }
                    }
                    mHolder.setText(R.id.et_num, mDatum.get(position).getNum());
                    mHolder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                    mDatum.get(position).setIs_first(false);
                }
            });
            //数量是不能输入的
            EditText editText = (EditText) mHolder.getView(R.id.et_num);
            // The count field is disabled, so only the plus and minus buttons change num.
            editText.setEnabled(false);
        }
    }

    /**
     * Shows the tickets inside one special package: name, sale price and count.
     */
    public class specialAdapter extends UltimateRecycleAdapter {

        private List<SeasonConfirmBean.TicketLinkBean.TicketListBeanX> datum;

        public specialAdapter(Context context, List<SeasonConfirmBean.TicketLinkBean.TicketListBeanX> dataList, int layoutId) {
            super(context, dataList, layoutId);
            this.datum = dataList;
        }


        @Override
        protected void convert(Object o, UltimateRecycleHolder mHolder, int position) {
            mHolder.setText(R.id.tv_title, datum.get(position).getTicket_name());
            mHolder.setText(R.id.tv_price, getString(R.string.text_rmb) + datum.get(position).getTicket_sale_price());
            mHolder.setText(R.id.tv_num, "x" + datum.get(position).getPt_ticket_num());

        }
    }

    /**
     * 支付方式的list adapter
     */
    public class PayAdapter extends UltimateRecycleAdapter {

        private List<SeasonConfirmBean.PayListBean> datum;

        public PayAdapter(Context context, List<SeasonConfirmBean.PayListBean> dataList, int layoutId) {
            super(context, dataList, layoutId);
            datum = dataList;
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder mHolder, int position) {
            mHolder.setText(R.id.tv_pay, datum.get(position).getPay_name());
            //设置第一次进来，默认选择第一项
            if (position == 0 && isFirst) {
                datum.get(position).setIs_selected(true);
                payType = datum.get(position).getPay_type() + "";
            }
            // The icon is chosen by a substring of the pay name rather than by pay_type.
            if (datum.get(position).getPay_name().contains("微信")) {
                mHolder.setBackgroundResource(R.id.img_pay, R.drawable.icon_wxpay);
            } else if (datum.get(position).getPay_name().contains("支付宝")) {
                mHolder.setBackgroundResource(R.id.img_pay, R.drawable.icon_alipay);
            } else {
                mHolder.setBackgroundResource(R.id.img_pay, R.drawable.icon_pay);
            }
            mHolder.setOnClickListener(R.id.lin_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every row, marks the tapped one and rebinds all rows so the select
                    // icons match.
                    for (int i = 0; i < datum.size(); i++) {
                        datum.get(i).setIs_selected(false);
                    }
                    datum.get(position).setIs_selected(true);
                    notifyDataSetChanged();
                    payType = datum.get(position).getPay_type() + "";
                }
            });

            //选择器的状态
            if (datum.get(position).getIs_selected()) {
                mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);

            } else {
                mHolder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
            }
            isFirst = false;
        }
    }

    /**
     * 计算订单金额
     * @note
     *  <li/> 使用优惠券优惠  = 优惠券优惠的钱
     *  <li/> 使用泰铢节省  = 使用的泰铢
     *  <li/> 未使用 = 0
     */
    private void calculatePrice() {

        // The total starts from need_pay. Selected specials add pt_limit times num, and the active
        // discount is subtracted. Example: need_pay 200, coupon 20 with discountType 1, one
        // selected special with pt_limit 50 and count 2 gives 180 + 100 = 280 shown.
        totalMoney = Float.valueOf(Bean.getNeed_pay() + "");
        float specialMoney = 0;
        for (int i = 0; i < Bean.getTicket_link().size(); i++) {
            if (Bean.getTicket_link().get(i).getIs_show().equals("1")) {
                specialMoney += Float.valueOf(Float.valueOf(Bean.getTicket_link().get(i).getPt_limit()) * Bean.getTicket_link().get(i).getNum());
            }
        }
        float discountMoney = 0;
        // Only one discount is ever subtracted, chosen by discountType; type 0 subtracts nothing.
        if (discountType == 1) {
            discountMoney = couponMoney;
        } else if (3 == discountType) {
            discountMoney = tmMoney;
        }
        totalMoney = totalMoney - discountMoney;
        // 根据折扣类型显示节省
        switch (discountType) {
            case 0: // 未使用
                tvMoneyReduce.setText("未使用");
                break;
            case 1: // 使用优惠券
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf(couponMoney)));
                break;
            case 3: // 使用泰铢
                tvMoneyReduce.setText("未使用");
                tvTmReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf(tmMoney)));
                break;
            default:
                break;
        }

        // stillMoney is overwritten by need_pay from the server in onConnComplete before it
        // decides how to pay.
        stillMoney = totalMoney - discoutMoney;
        tvMoney.setText("总价：" + getString(R.string.text_rmb) + FormatFloat.m2(Float.valueOf(totalMoney + specialMoney)));//合计金额
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not requestCode: 2 is visitor,
        // InvoiceActivity.REQUEST_CODE is invoice and 3 is coupon.
        if (resultCode == 2) {
            tvNullVisitor.setVisibility(View.GONE);
            linVisitorInfo.setVisibility(View.VISIBLE);
            // The visitor arrives as JSON in the "data" extra, and each listed key is read with
            // toString, so all four keys must be present.
            Map<String, Object> formatJson = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"biz_visitor_id", "visitor_name", "visitor_type_number", "visitor_mobile"});
            tvVisitorName.setText(formatJson.get("visitor_name").toString());
            tvVisitorTel.setText("手机号：" + formatJson.get("visitor_mobile").toString());
            tvVisitorId.setText("身份证：" + formatJson.get("visitor_type_number").toString());
            visitorId = formatJson.get("biz_visitor_id").toString();
        } else if (resultCode == InvoiceActivity.REQUEST_CODE) {
            // Every listed field is read with toString, so the invoice screen must return all of
            // them, even when invoice is not "1".
            Map<String, Object> formatJson = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"invoice", "is_company", "is_company", "account", "taxnum", "address", "buyername", "phone", "is_paper"});
            invoice = formatJson.get("invoice").toString();
            if (invoice.equals("1")) {
                tvInvoice.setText("需要");
                linInvoiceInfo.setVisibility(View.VISIBLE);
            } else {
                tvInvoice.setText("不需要");
                linInvoiceInfo.setVisibility(View.GONE);
            }
            is_company = formatJson.get("is_company").toString();
            account = formatJson.get("account").toString();
            taxnum = formatJson.get("taxnum").toString();
            address = formatJson.get("address").toString();
            buyername = formatJson.get("buyername").toString();
            phone = formatJson.get("phone").toString();
            is_paper = formatJson.get("is_paper").toString();
            tvInvoiceHead.setText(buyername);
            tvInvoiceTel.setText(phone);

            tvInvoiceAccount.setText(account);
            tvInvoiceNum.setText(taxnum);
            tvInvoiceAddress.setText(address);
            // is_paper "1" shows "是" and any other value shows "否".
            if (is_paper.equals("1")) {
                tvInvoiceOnline.setText("是");
            } else {
                tvInvoiceOnline.setText("否");
            }
            // is_company "1" shows a personal invoice and hides the company rows; any other value
            // shows the company rows, matching confirm, which sends account, taxnum and address
            // only for "2".
            if (is_company.equals("1")) {
                tvInvoiceType.setText("个人");
                linCompany.setVisibility(View.GONE);
            } else {
                tvInvoiceType.setText("单位");
                linCompany.setVisibility(View.VISIBLE);
            }


        } else if (resultCode == 3) {
            // The string "null" in "data" means the coupon was cleared; otherwise dis_amount, the
            // voucher id and its list position are taken from the extras.
            if (!data.getStringExtra("data").equals("null")) {
                couponMoney = Float.valueOf(data.getStringExtra("dis_amount"));
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + couponMoney);
                tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + couponMoney);
                biz_pc_id_2 = data.getStringExtra("biz_voucher_id");  // 优惠券id
                couponPosition = data.getStringExtra("position");  // 优惠券在优惠券list中的位置
            } else {
                // Clearing sets couponMoney to 0 but leaves discountType alone, so with type 1
                // calculatePrice then subtracts 0; biz_pc_id_2 becomes "0" and the position goes
                // back to "null".
                couponMoney = 0;
                tvMoneyReduce.setText("");
                tvMoneyCoupon.setText("未使用");
                biz_pc_id_2 = "0"; // 没有使用优惠券
                couponPosition = "null"; // 优惠券list中位置为空
            }
            // The total is recomputed for both the picked and the cleared case.
            calculatePrice();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_season_confirm;
    }
}
