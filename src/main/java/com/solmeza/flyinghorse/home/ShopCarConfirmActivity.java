/*
 * Shows the order confirmation screen for cart tickets, built from two JSON strings handed over by
 * actionStart: the cart list response and a pricing response parsed into MuseumSpecialBean.
 * initView fills lists of the chosen cart rows, linked extra tickets, add-on service options and
 * payment methods, then picks one discount among coupon, activity and tm wallet. calculatePrice
 * recomputes the payable amount whenever that choice or a linked ticket count changes. On confirm,
 * Boat() validates the add-on choices and summarizes them, the order fields are appended to the
 * caller's post lists and sent to /ticket/pay, and onConnComplete hands the reply to a payment
 * helper or the success screen. The inner adapters write counts and selection flags straight into
 * Bean's objects, which calculatePrice and the submit step read back, so Bean must be parsed in
 * initView before any of them runs.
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
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseNetActivity's hooks: setContentView supplies the layout, initView does all setup,
 * and onConnComplete receives each openUrl response, dispatched on the same integers this class
 * passes as openUrl's last argument.
 */
public class ShopCarConfirmActivity extends BaseNetActivity implements View.OnClickListener {
    public final static int REQUEST_CODE = 1;
    public RecyclerView recyclerView;
    public MaxRecyclerView recyclerViewSpecial;
    public LinearLayout linLiaison,linCoupon,linFullReduce,linActivity,linTm;
    public LinearLayout linCoupon1;
    public LinearLayout linSpecial;
    public MaxRecyclerView recyclerViewPay;
    public TextView tvLiasion, tvCouponNum, tvMoneyCoupon, tvMoneyReduce, tvMoneyFullReduce, tvActivityName, tvActivityDesc,tvTmReduce,tvMoneyTotal, tvMoneyStill, tvNullVisitor;
    public TextView tvVisitorName;
    public TextView tvVisitorTel;
    public TextView tvVisitorId;
    public TextView tvNeedMoney,tvConfirm;
    public IconFontTextview ictvBack;
    public TextView tvTitle;
    protected LinearLayout linInvoiceInfo, linCompany;
    protected EditText etRemark;
    public LinearLayout linVisitorInfo;
    public LinearLayout linMoney;
    /**
     * Pricing response parsed in initView. The adapters mutate the objects in its lists (num,
     * is_show, select flags), and calculatePrice, Boat() and the submit step read those same
     * objects, so this is the shared order state.
     */
    public MuseumSpecialBean Bean;
    private Gson gson = new Gson();
    /**
     * Raw JSON text of the valid_vouchers list, handed unchanged to SelectCouponActivity; it stays
     * null when the response lists no coupons.
     */
    public String couponJson;
    /**
     * Empty until a visitor comes from the response or from ChoseVisitorActivity; it is sent as
     * biz_visitor_id even when still empty.
     */
    public String visitorId = "";
    /**
     * Base amount from need_pay; calculatePrice rounds it to cents and adds the shown linked
     * tickets on top.
     */
    public float needPay = 0;
    /**
     * Multiplier on linked ticket prices in calculatePrice; the default 1 leaves them unchanged,
     * while 0.8 makes a 50 ticket count as 40.
     */
    public float LineDiscount = 1;
    /**
     * Set by PayAdapter on its first bind or on a tap, and submitted as pay_type.
     */
    public String payType = "";
    /**
     * Number of chosen cart rows. Linked tickets are numbered from this value in the
     * ticket[n][...] keys, so with 2 cart rows the first linked ticket uses ticket[2][...].
     */
    public int ticketNum=0;
    /**
     * Replaced in initView by the ticketNumList extra; TicketAdapter looks counts up in it by
     * original cart position.
     */
    public List<Integer> numList = new ArrayList<>();
    /**
     * Index, as text, of the chosen coupon in couponJson's list, or the literal "null" when no
     * coupon is chosen; SelectCouponActivity receives it to mark the current choice.
     */
    public String couponPosition = "null";
    /**
     * dis_amount of the chosen coupon, reset to 0 when the coupon is cleared.
     */
    public float couponMoney = 0;
    /**
     * First promotion4 value; shown as the full reduction and added back onto the displayed total
     * in calculatePrice.
     */
    public float ticketReduce = 0;
    /**
     * activity_discount of the first valid activity, or 0 when there is none.
     */
    public float activityMoney = 0;
    /**
     * Parsed tm_amount; it stays 0 when the wallet row is hidden.
     */
    public float tmMoney=0;
    public float fullReduceFullMoney = 0;
    /**
     * calculatePrice subtracts this after the chosen discount; it starts at 0.
     */
    public float fullReduceReduceMoney = 0;
    /**
     * Voucher id sent as biz_pt_id_2; empty by default, set from the first or chosen coupon, and
     * "0" after the coupon is cleared.
     */
    public String biz_pc_id_2 = "";
    public String biz_pc_id_3 = "0";
    public String activity_id = "0";
    /**
     * Taken from order_info of the pay reply; stored in PayHelper.tag before a wxPay call and
     * passed to the success screen.
     */
    public String biz_order_id = "";
    /**
     * Any value other than "1" counts as no invoice: tvInvoice shows 不需要, and neither
     * InvoiceActivity nor the submit step gets the invoice details.
     */
    protected String invoice = "2";
    /**
     * This and the invoice fields below are filled only from an InvoiceActivity result and stay
     * null before it. An is_company of "2" adds account, taxnum and address to the request.
     */
    protected String is_company;
    protected String account;
    protected String taxnum;
    protected String address;
    protected String buyername;
    protected String phone;
    protected String is_paper;
    private LinearLayout linBoat;
    private RecyclerView recyclerViewBoat;
    private ImageView imgCouponSelect;
    private ImageView imgActivitySelect;
    private ImageView imgTmSelect;
    /**
     * PayAdapter clears it at the end of every bind, so the first row is auto-selected only when
     * it is the first row bound; later rebinds keep the user's choice.
     */
    public boolean isFirst = true;
    protected TextView tvInvoiceOnline, tvInvoiceType, tvInvoiceAddress, tvInvoiceAccount, tvInvoiceTel, tvInvoiceNum, tvInvoiceHead, tvInvoice;
    public List<MuseumSpecialBean.DataBean.PayListBean> listPay = new ArrayList<>();
    public View view;
    /**
     * Mirrors the agreement checkbox; the confirm button proceeds only while it is true.
     */
    protected boolean isAgreement = false;
    /**
     * Empty until LiaisonActivity returns; sent as liaison_id only for member type 2 with use type
     * 1.
     */
    private String liaisonId = "";
    /**
     * Add-on summary built by Boat(), wrapped in parentheses and placed before the user's typed
     * remark in the request.
     */
    private String mRemark;
    // 折扣模式 1-优惠券 2-活动 3-同贸钱包
    private int discountType = 0;
    // 是否有活动、优惠券
    private int activityCnt = 0;
    private int couponCnt = 0;
    // 优惠模式
    int discountWeight = 0;

    /**
     * list carries the post values and list1 the post keys, and both are cast to ArrayList, so
     * callers must pass ArrayList instances. list2 holds indexes into the data array of json that
     * mark the chosen cart rows.
     */
    public static void actionStart(Context context, String response, String json, List<String> list, List<String> list1, List<Integer> list2) {
        Intent intent = new Intent(context, ShopCarConfirmActivity.class);
        intent.putExtra("response", response);
        intent.putExtra("ticketResponse", json);
        intent.putStringArrayListExtra("postValue", (ArrayList<String>) list);
        intent.putStringArrayListExtra("postKey", (ArrayList<String>) list1);
        intent.putIntegerArrayListExtra("selectPosition", (ArrayList<Integer>) list2);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        //船租赁
        linBoat = findViewById(R.id.lin_boat);
        recyclerViewBoat = findViewById(R.id.recy_boat);
        recyclerViewBoat.setLayoutManager(new LinearLayoutManager(this));
        setNullView(false);
        //同意购票协议
        CheckBox checkBox = findViewById(R.id.checkBox);
        // Unchecking shows the must-agree toast at once; the confirm button checks isAgreement
        // again and repeats the toast.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    //选择状态
                    isAgreement = true;
                } else {
                    //未选择状态
                    isAgreement = false;
                    showToast(getResources().getString(R.string.text_must_agreement));
                }
            }
        });

        //支付方式
        recyclerViewPay = findViewById(R.id.recyclerView_pay);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        recyclerViewPay.setLayoutManager(linearLayoutManager2);
        tvMoneyReduce = findViewById(R.id.tv_money_reduce);
        tvMoneyTotal = findViewById(R.id.tv_money_total);
        tvMoneyFullReduce = findViewById(R.id.tv_money_full_reduce);
        tvMoneyCoupon = findViewById(R.id.tv_money_coupon);
        tvMoneyStill = findViewById(R.id.tv_money_still);
        tvCouponNum = findViewById(R.id.tv_coupon_num);
        linCoupon = findViewById(R.id.lin_coupon);
        linCoupon1 = findViewById(R.id.lin_coupon1);
        linFullReduce = findViewById(R.id.lin_full_reduce);
        linMoney = findViewById(R.id.lin_money);
        tvNeedMoney = findViewById(R.id.tv_need_money);
        tvNullVisitor = findViewById(R.id.tv_null_visitor);
        tvVisitorName = findViewById(R.id.tv_visitor_name);
        tvVisitorTel = findViewById(R.id.tv_visitor_tel);
        tvVisitorId = findViewById(R.id.tv_visitor_id);
        linVisitorInfo = findViewById(R.id.lin_visitor_info);
        linSpecial = findViewById(R.id.lin_special);
        ictvBack = findViewById(R.id.ictv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("确认订单");

        recyclerView = findViewById(R.id.recyclerView1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerViewSpecial = findViewById(R.id.recyclerView2);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        recyclerViewSpecial.setLayoutManager(linearLayoutManager1);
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
        try {
            // The ticket response's data array is turned into one map per cart row, keeping only
            // the listed keys.
            JSONObject jsonObjectTicket = new JSONObject(getIntent().getStringExtra("ticketResponse"));
            List<Map<String, Object>> list = new ArrayList<>();
            List<Map<String, Object>> listTicket = new ArrayList<>();
            list = JsonFormat.formatArray(jsonObjectTicket.get("data"), new String[]{"sess_name", "scene_name", "ticket_type", "biz_cart_id", "biz_ticket_id", "ticket_lock_num", "add_time", "ticket_remain_num", "ticket_name", "ticket_sale_price", "site_name", "stadium_name", "ticket_image", "ticket_check_stime", "start_date", "end_date"});


            // Each selected position picks a row from the full cart list and counts it. For
            // positions [0, 3], rows 0 and 3 are shown and ticketNum ends at 2.
            for (int i = 0; i < getIntent().getIntegerArrayListExtra("selectPosition").size(); i++) {
                listTicket.add(list.get(getIntent().getIntegerArrayListExtra("selectPosition").get(i)));
                ticketNum++;
            }
            // The adapter also gets the position list, so each row can look up its count in
            // numList by original cart index rather than by row number.
            recyclerView.setAdapter(new TicketAdapter(this, getIntent().getIntegerArrayListExtra("selectPosition"), listTicket, R.layout.item_shopcar_confirm));
            Bean= gson.fromJson(getIntent().getStringExtra("response"),MuseumSpecialBean.class);
            // The raw need_pay shows first; calculatePrice below overwrites it with a two-decimal
            // value.
            tvNeedMoney.setText(Bean.getData().getNeed_pay() + "");
            needPay = (float) Bean.getData().getNeed_pay();
            LineDiscount = (float) Bean.getData().getLine_discount();
            // The first pass runs with discountType 0 and no reductions, so the screen shows a
            // baseline before the discount blocks are parsed; the calls further down redo it.
            calculatePrice();

            List<MuseumSpecialBean.DataBean.TicketLinkBean> listSpecial = new ArrayList<>();
            // The linked ticket beans go into listSpecial as the same objects, so count and
            // selection changes made by SpecialTicketAdapter are seen by calculatePrice and the
            // submit step.
            if (Bean.getData().getTicket_link().size()>0) {
                linSpecial.setVisibility(View.VISIBLE);
                for (int i = 0; i <Bean.getData().getTicket_link().size(); i++) {
                    listSpecial.add(Bean.getData().getTicket_link().get(i));
                }
                recyclerViewSpecial.setAdapter(new SpecialTicketAdapter(this, listSpecial, R.layout.item_museum_ticket_confirm));
            } else {
                linSpecial.setVisibility(View.GONE);
            }
            // 参观人姓名
            if (!(Bean.getData().getVisitor_info()+"").equals("null")) {
                tvNullVisitor.setVisibility(View.GONE);
                linVisitorInfo.setVisibility(View.VISIBLE);
                tvVisitorName.setText(Bean.getData().getVisitor_info().getVisitor_name());
                tvVisitorTel.setText("手机号："+Bean.getData().getVisitor_info().getVisitor_mobile());
                tvVisitorId.setText("身份证："+Bean.getData().getVisitor_info().getVisitor_type_number());
                visitorId = Bean.getData().getVisitor_info().getBiz_visitor_id()+"";
            } else {
                tvNullVisitor.setVisibility(View.VISIBLE);
                linVisitorInfo.setVisibility(View.GONE);
            }

            // 优惠信息
            Map<String, Object> map = JsonFormat.formatJson(new JSONObject(getIntent().getStringExtra("response")).get("data"), new String[]{"valid_vouchers", "valid_activities", "tm_amount", "promotion"});
            Map<String, Object> mapCoupon = JsonFormat.formatJson(map.get("valid_vouchers"), new String[]{"total", "list"});
            Map<String, Object> mapActivities = JsonFormat.formatJson(map.get("valid_activities"), new String[]{"total", "list"});
            String tmAmount = String.valueOf(map.get("tm_amount"));

            //优惠券
            if (mapCoupon != null && mapCoupon.isEmpty() == false) {
                couponCnt = Integer.parseInt(mapCoupon.get("total").toString());
                String couponList = mapCoupon.get("list").toString();
                Log.d("couponCnt", String.valueOf(couponCnt));
                if (couponCnt > 0) {
                    linCoupon.setVisibility(View.VISIBLE);
                    linCoupon1.setVisibility(View.VISIBLE);
                    tvCouponNum.setText("优惠券(" + couponCnt + ")张");
                    couponJson = couponList;
                    // The first coupon in the list is preselected: its dis_amount becomes
                    // couponMoney, its id biz_pc_id_2, and couponPosition becomes "0".
                    List<Map<String, Object>> couponlist = JsonFormat.formatArray(couponList, new String[]{"total_amount", "dis_amount", "need_amount", "biz_voucher_id", "voucher_no", "voucher_name", "voucher_type", "voucher_den_price", "voucher_dis_price", "rule_content", "voucher_stime", "voucher_etime", "voucher_price", "rule_price"});
                    if (couponlist != null && couponlist.size() > 0) {
                        Map<String, Object> map2 = couponlist.get(0);
                        couponMoney = Float.parseFloat(map2.get("dis_amount").toString());
                        tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));
                        tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));
                        biz_pc_id_2 = map2.get("biz_voucher_id").toString();
                        couponPosition = "0";
                    }
                } else {
                    linCoupon.setVisibility(View.GONE);
                    linCoupon1.setVisibility(View.GONE);
                }
            }
            // 活动
            if (mapActivities != null && mapActivities.isEmpty() == false) {
                // Same pattern as coupons: the total gives the count and only the first activity
                // in the list is used.
                activityCnt = Integer.parseInt(mapActivities.get("total").toString());
                String activityList = mapActivities.get("list").toString();
                Log.d("activityCnt", String.valueOf(activityCnt));
                if (activityCnt > 0) {
                    linActivity.setVisibility(View.VISIBLE);
                    List<Map<String, Object>> activityLists = JsonFormat.formatArray(activityList, new String[]{"activity_id", "activity_discount", "activity_name"});
                    if (activityLists != null && activityLists.size() > 0) {
                        Map<String, Object> map2 = activityLists.get(0);
                        // 活动名称可能存在没有的情况
                        String activityName = "活动折让";
                        if (map2.containsKey("activity_name")) {
                            activityName = map2.get("activity_name").toString();
                        }
                        // Names longer than 10 characters are cut; a 12-character name shows its
                        // first 10.
                        tvActivityName.setText(activityName.length() > 10 ? activityName.substring(0,10):activityName);
                        activityMoney = Float.parseFloat(map2.get("activity_discount").toString());
                        tvActivityDesc.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(activityMoney));
                        activity_id = map2.get("activity_id").toString();
                    }
                } else {
                    linActivity.setVisibility(View.GONE);
                }
            }

            // 同贸钱包
            if (!TextUtils.isEmpty(tmAmount) && !tmAmount.equals("0")) {
                linTm.setVisibility(View.VISIBLE);
                tmMoney = Float.parseFloat(tmAmount);
                tvTmReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(tmMoney));
            } else {
                linTm.setVisibility(View.GONE);
            }

            // 统计可用的优惠方式数量
            Float[] floats = {couponMoney, activityMoney, tmMoney};
            for (int i = 0; i < floats.length; i++) {
                if (floats[i] > 0) {
                    discountWeight++;
                }
            }

            // 多种优惠方式
            if (discountWeight > 1) {
                imgCouponSelect.setVisibility(View.VISIBLE);
                imgActivitySelect.setVisibility(View.VISIBLE);
                imgTmSelect.setVisibility(View.VISIBLE);
                // 优惠券+活动
                if (couponCnt > 0 && activityCnt > 0) {
                    if (couponMoney > activityMoney) {
                        // 优惠券优先使用
                        imgCouponSelect.setImageResource(R.drawable.icon_selected);
                        imgActivitySelect.setImageResource(R.drawable.icon_select);
                        discountType = 1;
                    } else {
                        // 活动优先使用
                        imgCouponSelect.setImageResource(R.drawable.icon_select);
                        imgActivitySelect.setImageResource(R.drawable.icon_selected);
                        discountType = 2;
                    }
                } else if(couponCnt > 0){
                    // 优惠券
                    discountType = 1;
                } else if(activityCnt > 0) {
                    // 活动
                    discountType = 2;
                } else {
                    //同贸
                    discountType = 3;
                    imgTmSelect.setImageResource(R.drawable.icon_selected);
                }
            }else if(discountWeight == 1){
                // 单独优惠 优惠券 活动 同贸
                if (couponCnt > 0) {
                    discountType = 1;
                }
                if (activityCnt > 0) {
                    discountType = 2;
                }
                if (tmMoney > 0) {
                    imgTmSelect.setVisibility(View.VISIBLE);
                    imgTmSelect.setImageResource(R.drawable.icon_selected);
                    discountType = 3;
                }
            }else{
                // 不可用
                discountType = 0;
            }
            // 力度优先 优惠券 活动
            if (couponCnt > 0 || activityCnt > 0 || tmMoney > 0) {
                calculatePrice();
            }

            // 满减
            List<String> promotion = JsonFormat.formatArray(JsonFormat.formatJson(map.get("promotion"), new String[]{"promotion4"}).get("promotion4"));
            if (promotion.size() > 0) {
                ticketReduce = Float.valueOf(promotion.get(0));
                tvMoneyFullReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(ticketReduce));
                calculatePrice();
                linFullReduce.setVisibility(View.VISIBLE);
                linMoney.setVisibility(View.VISIBLE);
            } else {
                linMoney.setVisibility(View.GONE);
            }

            //船租赁
            if (Bean.getData().getSalon().size() >0) {
                linBoat.setVisibility(View.VISIBLE);
                Log.d("getSalon",Bean.getData().getSalon().toString());
                recyclerViewBoat.setAdapter(new BoatAdapter(this, Bean.getData().getSalon(), R.layout.item_boat));
            } else {
                linBoat.setVisibility(View.GONE);
            }
            //支付方式
            if (Bean.getData().getPay_list()!=null) {
                for (int i=0; i<Bean.getData().getPay_list().size() ; i++) {
                    listPay.add(Bean.getData().getPay_list().get(i));
                }
            }
            recyclerViewPay.setAdapter(new PayAdapter(this,listPay,R.layout.item_pay));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is set after TicketAdapter is attached; the rows bind on a later layout pass, so
        // they read this value.
        numList = getIntent().getIntegerArrayListExtra("ticketNumList");

        //发票信息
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

        // All listed views route to onClick, which switches on the view id.
        setOnClick(this, R.id.tv_agreement,R.id.lin_invoice, R.id.lin_coupon, R.id.ictv_back, R.id.tv_confirm, R.id.lin_visitor_info, R.id.tv_null_visitor,R.id.lin_liaison_main, R.id.img_activity_select, R.id.img_coupon_select, R.id.img_tm_select);
        // The liaison row is shown only for member type 2 with order use type 1; the same
        // condition gates liaison_id in the submit step.
        if (Bean.getData().getOrderType().getMemberType() == Integer.parseInt("2") && Bean.getData().getOrderType().getOrderUseType() ==Integer.parseInt("1")) {
            linLiaison.setVisibility(View.VISIBLE);
        } else {
            linLiaison.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within ButtonUtils' interval are dropped.
        if (ButtonUtils.isFastDoubleClick(v.getId()) == false) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ictv_back:
                    setResult(1);
                    finish();
                    break;
                // 选择优惠券
                case R.id.lin_coupon:
                // The current position is passed only while the coupon is the active discount;
                // otherwise "null" is passed, so the selector marks none. The answer comes back
                // through onActivityResult with result code 3.
                case R.id.img_coupon_select:
                    intent = new Intent(this, SelectCouponActivity.class);
                    intent.putExtra("coupon_json", couponJson);
                    if (discountType == 1) {
                        intent.putExtra("position", couponPosition + "");
                    } else {
                        intent.putExtra("position", "null");
                    }
                    startActivityForResult(intent, 3);
                    break;
                // Picking the activity always makes it the active discount and clears the other
                // two icons; tapping it again does not turn it off.
                case R.id.img_activity_select:
                    // 使用活动
                    imgCouponSelect.setImageResource(R.drawable.icon_select);
                    imgTmSelect.setImageResource(R.drawable.icon_select);
                    imgActivitySelect.setImageResource(R.drawable.icon_selected);
                    discountType = 2;
                    calculatePrice();
                    break;
                case R.id.img_tm_select:
                    // The tm icon toggles: if the wallet is not active it becomes the discount,
                    // otherwise it is cancelled and the default choice is rebuilt.
                    if (3 != discountType) {
                        // 使用同贸钱包
                        imgTmSelect.setImageResource(R.drawable.icon_selected);
                        imgCouponSelect.setImageResource(R.drawable.icon_select);
                        imgActivitySelect.setImageResource(R.drawable.icon_select);
                        discountType = 3;
                    } else {
                        // 取消同贸
                        imgTmSelect.setImageResource(R.drawable.icon_select);
                        // This restore mirrors initView's choice, but with one discount it checks
                        // coupon, then activity, then falls to 0. When the wallet was the only
                        // positive amount, discountType becomes 0 and nothing is deducted.
                        if (discountWeight > 1) {
                            if (couponCnt > 0 && activityCnt > 0) {
                                // 恢复
                                if (couponMoney > activityMoney) {
                                    // 优惠券优先使用
                                    imgCouponSelect.setImageResource(R.drawable.icon_selected);
                                    imgActivitySelect.setImageResource(R.drawable.icon_select);
                                    discountType = 1;
                                } else {
                                    // 活动优先使用
                                    imgCouponSelect.setImageResource(R.drawable.icon_select);
                                    imgActivitySelect.setImageResource(R.drawable.icon_selected);
                                    discountType = 2;
                                }
                            } else if(couponCnt > 0){
                                // 优惠券
                                discountType = 1;
                            } else if(activityCnt > 0) {
                                // 活动
                                discountType = 2;
                            }
                        }  else if (discountWeight == 1) {
                            if (couponCnt > 0) {
                                discountType = 1;
                            } else if (activityCnt > 0) {
                                discountType = 2;
                            } else {
                                discountType = 0;
                            }
                        } else {
                            discountType = 0;
                        }
                    }
                    calculatePrice();
                    break;
                // The current liaison is passed so LiaisonActivity can mark it; the answer comes
                // back with result code 99.
                case R.id.lin_liaison_main:
                    intent = new Intent(this, LiaisonActivity.class);
                    intent.putExtra("liaison_selected", liaisonId);
                    startActivityForResult(intent, LiaisonActivity.REQUEST_CODE);
                    break;
                case R.id.tv_confirm:
                    if (isAgreement) {
                        // Boat() both validates the add-on choices and builds mRemark, so it must
                        // run before the remark is added below.
                        if (Boat()) {
                            showProgressDialog(this);
                            List<String> key = new ArrayList<>();
                            List<String> value = new ArrayList<>();
                            // Fields are appended to fresh copies of the caller's key and value
                            // lists. Each key.add must be followed by its value.add, so the two
                            // arrays stay aligned index by index for RequestParams.
                            key = new ArrayList<>(getIntent().getStringArrayListExtra("postKey"));
                            value = new ArrayList<>(getIntent().getStringArrayListExtra("postValue"));
                            key.add("biz_visitor_id");
                            value.add(visitorId);
                            key.add("pay_type");
                            value.add(payType);
                            key.add("biz_pt_id_2");
                            value.add(biz_pc_id_2);
                            key.add("biz_pt_id_3");
                            value.add(biz_pc_id_3);
                            key.add("sign");
                            value.add("1111");
                            key.add("remark");
                            // The add-on summary comes first and then the typed text, for example
                            // "(成人:2; )" followed by the user's note.
                            value.add((mRemark == null ? "" : mRemark) + etRemark.getText().toString());
                            key.add("use_tm");
                            // use_tm is "1" only while the tm wallet is the active discount.
                            if (3 == discountType) {
                                value.add(String.valueOf(1)); //使用同贸钱包 1-使用 0-不使用
                            } else {
                                value.add(String.valueOf(0)); //使用同贸钱包 1-使用 0-不使用
                            }
                            //发票信息
                            key.add("invoice");
                            value.add(invoice);
                            // The invoice details are sent only when an invoice was requested, and
                            // the company fields only when is_company is "2".
                            if (invoice.equals("1")) {
                                key.add("is_company");
                                value.add(is_company);
                                if (is_company.equals("2")) {
                                    key.add("account");
                                    value.add(account);
                                    key.add("taxnum");
                                    value.add(taxnum);
                                    key.add("address");
                                    value.add(address);
                                }
                                key.add("phone");
                                value.add(phone);
                                key.add("buyername");
                                value.add(buyername);
                                key.add("is_paper");
                                value.add(is_paper);
                            }
                            if(Bean.getData().getOrderType().getMemberType() == Integer.parseInt("2"))
                            {
                                if(Bean.getData().getOrderType().getOrderUseType() ==Integer.parseInt("1")) {
                                    key.add("liaison_id");
                                    value.add(liaisonId);
                                }
                            }
                            // Only linked tickets marked is_show "1" are sent, numbered on from
                            // the cart rows. With ticketNum 2 and two shown linked tickets the
                            // keys are ticket[2][biz_ticket_id], ticket[2][ticket_number],
                            // ticket[3][biz_ticket_id], ticket[3][ticket_number].
                            int num = ticketNum;
                            for (int i = 0; i <Bean.getData().getTicket_link().size(); i++) {
                                if (Bean.getData().getTicket_link().get(i).getIs_show().equals("1")) {
                                    key.add(String.format("ticket[%s][biz_ticket_id]", num));
                                    value.add(Bean.getData().getTicket_link().get(i).getBiz_ticket_id() + "");
                                    key.add(String.format("ticket[%s][ticket_number]", num));
                                    value.add(Bean.getData().getTicket_link().get(i).getNum() + "");
                                    num++;
                                }

                            }
                            String[] keys = key.toArray(new String[key.size()]);
                            String[] values = value.toArray(new String[value.size()]);
                            // Code 1 routes the reply to the first case of onConnComplete, which
                            // also closes the dialog opened above.
                            openUrl(Cons.URL.BASE + "/ticket/pay", new RequestParams(keys, values), 1);
                        }
                    } else {
                        ToastTool.showToast(this, getString(R.string.text_must_agreement));
                    }

                    break;
                case R.id.lin_visitor_info:
                case R.id.tv_null_visitor:
                    // The chosen visitor comes back through onActivityResult with result code 2.
                    intent = new Intent(this, ChoseVisitorActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.lin_invoice:
                    // The current invoice state is handed over so InvoiceActivity can prefill it;
                    // the details are included only when an invoice is requested.
                    intent = new Intent(this, InvoiceActivity.class);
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
                case R.id.tv_agreement:
                    // The agreement text is fetched with the user token; code 3 shows it in a
                    // popup.
                    showProgressDialog(this);
                    openUrl(Cons.URL.BASE +"/system/agreement", new RequestParams(new String[]{"token"},
                                    new String[]{getToken()}),
                            3);
                    break;
            }
        }
    }

    @Override
    public void onConnComplete(String response, int code, Object... params) {
        // code is the last argument given to openUrl for the request being answered.
        switch (code) {
            case 1:
                // When is_pay is "1" the success screen opens at once and no payment step runs.
                Map pmap = JsonFormat.formatJson(response, new String[]{"pay_info", "pay_type", "order_info", "is_pay"});
                Map<String, Object> map1 = JsonFormat.formatJson(pmap.get("order_info"),
                        new String[]{"biz_order_id"});
                biz_order_id = map1.get("biz_order_id").toString();
                if (pmap.get("is_pay").toString().equals("1")) {
                    PaySuccessActivity.actionStart(this, biz_order_id);
                    finish();
                } else {
                    // pay_type "2" starts wxPay with the prepayid map and closes this screen
                    // straight away, leaving the order id in PayHelper.tag. Type "3" starts aliPay
                    // and closes the screen after its callback. Any other type leaves the screen
                    // open.
                    switch (pmap.get("pay_type").toString()) {
                        case "2":
                            //wx
                            PayHelper.tag = biz_order_id;
                            PayHelper.wxPay(this, JsonFormat.formatJson(pmap.get("pay_info"), new String[]{"prepayid"}));
                            finish();
                            break;
                        case "3":
                            //ali
                            PayHelper.aliPay(this, pmap.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                                @Override
                                public void onPayFinish(boolean b) {
                                    // A successful payment opens the success screen; a failed one
                                    // opens MyOrderActivity with "0", and the screen closes in
                                    // both cases.
                                    if (b) {
                                        PaySuccessActivity.actionStart(ShopCarConfirmActivity.this, biz_order_id);
                                    } else {
                                        MyOrderActivity.actionStart(ShopCarConfirmActivity.this, "0");
                                    }
                                    finish();
                                }
                            });
                            break;
                    }
                }
                break;
            case 2:
                // Unlike case 1 there is no is_pay check. wx payments are tagged with the
                // biz_order_id field kept from an earlier case 1 reply, and after a failed ali
                // payment the screen stays open.
                final Map pmap2 = JsonFormat.formatJson(response, new String[]{"pay_info", "pay_type", "order_info"});

                final Map<String, Object> map12 = JsonFormat.formatJson(pmap2.get("order_info"),
                        new String[]{"biz_order_id"});
                String payType = pmap2.get("pay_type").toString();
                switch (payType) {
                    case "2":
                        //wx
                        PayHelper.tag = biz_order_id;
                        PayHelper.wxPay(this, JsonFormat.formatJson(pmap2.get("pay_info"), new String[]{"prepayid"}));
                        break;
                    case "3":
                        //ali
                        PayHelper.aliPay(this, pmap2.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean b) {
                                if (b) {
                                    PaySuccessActivity.actionStart(ShopCarConfirmActivity.this, map12.get("biz_order_id").toString());
                                    finish();
                                }
                            }
                        });
                        break;
                }
                break;
            case 3:
                // The content field is shown as the agreement popup.
                Map<String, Object> map = JsonFormat.formatJson(response, new String[]{"content"});
                AgreementPopWindow.addWindow(this, map.get("content").toString());
                break;
        }
        // Runs for every code, including codes that match no case.
        dismissProgressDialog();
    }


    protected void calculatePrice() {
        // The base amount is rounded to cents: 99.996 becomes round(9999.6) = 10000, then 100.0.
        // tv2 stays 0 and only fills the unused discount rows with ¥0.00.
        Float tv1 = (float) (Math.round(needPay * 100)) / 100, tv2 = 0f;
        tvMoneyTotal.setText(getString(R.string.text_rmb) + needPay);
        // Each shown linked ticket adds price × count × LineDiscount; price "30", count 2 and
        // discount 0.9 add 54.
        for (int i = 0; i <Bean.getData().getTicket_link().size(); i++) {
            if (Bean.getData().getTicket_link().get(i).getIs_show().equals("1")) {
                tv1+=Float.valueOf(Bean.getData().getTicket_link().get(i).getTicket_sale_price()) * Bean.getData().getTicket_link().get(i).getNum() * LineDiscount;
            }
        }
        tvMoneyFullReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(ticketReduce));

        // The total row shows the amount before the full reduction: with tv1 154 and ticketReduce
        // 20 it reads ¥174.00.
        tvMoneyTotal.setText(getString(R.string.text_rmb) + FormatFloat.m2(tv1 + ticketReduce));
        // 判断使用哪个优惠方式
        float discountMoney = 0;
        if (1 == discountType) {
            // 优惠券
            discountMoney = couponMoney;
        } else if (2 == discountType) {
            // 活动
            discountMoney = activityMoney;
        } else if (3 == discountType) {
            // 同贸钱包
            discountMoney = tmMoney;
        }
        // Payable amount = tv1 − discount − fullReduceReduceMoney; 154 with a coupon of 10 gives
        // 144.
        float offSet = tv1 -discountMoney;
        tv1 =offSet -fullReduceReduceMoney;
        // The unused discount rows are reset here: tvMoneyReduce shows 未使用 unless the coupon is
        // active, and the activity row shows ¥0.00 unless the activity is active. The tm row is
        // written only in case 3.
        switch (discountType) {
            case 0:
                tvMoneyReduce.setText("未使用");
                tvActivityDesc.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(tv2));
                break;
            case 1:
                // 使用优惠券
                tvActivityDesc.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(tv2));
                tvMoneyReduce.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(couponMoney));
                break;
            case 2:
                // 使用活动
                tvMoneyReduce.setText("未使用");
                tvActivityDesc.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(activityMoney));
                break;
            case 3:
                // 使用同贸钱包
                tvMoneyReduce.setText("未使用");
                tvActivityDesc.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(tv2));
                tvTmReduce.setText("- "+getString(R.string.text_rmb)+FormatFloat.m2(tmMoney));
                break;
            default:
                break;
        }

        // Both payable views show the same two-decimal value.
        tvNeedMoney.setText(FormatFloat.m2(tv1));
        tvMoneyStill.setText(getString(R.string.text_rmb)+ FormatFloat.m2(tv1));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches dispatch on resultCode, which each child screen sets: 2 visitor, 3 coupon,
        // InvoiceActivity.REQUEST_CODE invoice, 99 liaison. These branches read extras from data,
        // so a child must return an Intent with them.
        if (resultCode == 2) {
            tvNullVisitor.setVisibility(View.GONE);
            linVisitorInfo.setVisibility(View.VISIBLE);
            // The visitor JSON replaces the shown name, phone and id number, and visitorId is what
            // gets submitted.
            Map<String, Object> strmap = JsonFormat.formatJson(data.getStringExtra("data"),
                    new String[]{"biz_visitor_id", "visitor_name", "visitor_type_number", "visitor_mobile"});
            tvVisitorName.setText(strmap.get("visitor_name").toString());
            tvVisitorTel.setText("手机号："+strmap.get("visitor_mobile").toString());
            tvVisitorId.setText("身份证："+strmap.get("visitor_type_number").toString());
            visitorId = strmap.get("biz_visitor_id").toString();
        } else if (resultCode == 3) {
            // The literal "null" in data means the coupon was cleared. Otherwise the returned
            // dis_amount, id and position become the active coupon.
            if (!data.getStringExtra("data").equals("null")) {
                couponMoney = Float.valueOf(data.getStringExtra("dis_amount"));
                tvMoneyReduce.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));
                tvMoneyCoupon.setText("- " + getString(R.string.text_rmb) + FormatFloat.m2(couponMoney));
                biz_pc_id_2 = data.getStringExtra("biz_voucher_id");
                couponPosition = data.getStringExtra("position");
                discountType = 1;
            } else {
                couponMoney = 0;
                tvMoneyReduce.setText("未使用");
                tvMoneyCoupon.setText("未使用");
                biz_pc_id_2 = "0";
                couponPosition = "null";
                // 还原
                if (activityCnt > 0) {
                    discountType = 2;
                } else if(tmMoney > 0){
                    discountType = 3;
                }
            }
            // 更改选择
            if (discountType == 1) {
                imgCouponSelect.setImageResource(R.drawable.icon_selected);
                imgActivitySelect.setImageResource(R.drawable.icon_select);
                imgTmSelect.setImageResource(R.drawable.icon_select);
            } else if(discountType == 2){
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
            // The returned JSON must carry all listed fields, since each one is read with toString
            // below whatever the invoice value.
            Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"),
                    new String[]{"invoice", "is_company", "is_company", "account", "taxnum", "address", "buyername", "phone", "is_paper"});
            invoice = map.get("invoice").toString();
            if (invoice.equals("1")) {
                tvInvoice.setText("需要");
                linInvoiceInfo.setVisibility(View.VISIBLE);
            } else {
                tvInvoice.setText("不需要");
                linInvoiceInfo.setVisibility(View.GONE);
            }
            is_company = map.get("is_company").toString();
            account = map.get("account").toString();
            taxnum = map.get("taxnum").toString();
            address = map.get("address").toString();
            buyername = map.get("buyername").toString();
            phone = map.get("phone").toString();
            is_paper = map.get("is_paper").toString();
            tvInvoiceHead.setText(buyername);
            tvInvoiceTel.setText(phone);
            tvInvoiceAccount.setText(account);
            tvInvoiceNum.setText(taxnum);
            tvInvoiceAddress.setText(address);
            // An is_paper of "1" shows 是 and anything else 否.
            if (is_paper.equals("1")) {
                tvInvoiceOnline.setText("是");
            } else {
                tvInvoiceOnline.setText("否");
            }
            // is_company "1" means personal and hides the company block; any other value shows it
            // as 单位.
            if (is_company.equals("1")) {
                tvInvoiceType.setText("个人");
                linCompany.setVisibility(View.GONE);
            } else {
                tvInvoiceType.setText("单位");
                linCompany.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 99) {
            // An empty id or "0" means no liaison, shown as 未选择; otherwise the department text
            // returned with it is shown.
            liaisonId = data.getStringExtra("liaison_selected");
            if (TextUtils.isEmpty(liaisonId) || "0".equals(liaisonId)) {
                tvLiasion.setText("未选择");
            } else {
                String dept = data.getStringExtra("liaison_dept");
                tvLiasion.setText(dept);
            }
        }
    }

    /**
     * Makes two passes over the add-on entries. The first validates only entries marked required
     * and returns false with a toast at the first problem. The second builds the remark from every
     * entry, and true is returned after both passes.
     */
    private boolean Boat()
    {
        for (int i = 0; i <Bean.getData().getSalon().size() ; i++) {
            if (Bean.getData().getSalon().get(i).getIsRequired().equals("1")) {
                // isTitleType "0" is a single item: an "int" item needs a count above 0, and any
                // other needs its tick. Type "1" is a group: haveSelect must be true, and each
                // selected "int" option needs a count above 0.
                if (Bean.getData().getSalon().get(i).getIsTitleType().equals("0")) {
                    if (Bean.getData().getSalon().get(i).getSalonType().equals("int")) {
                        Log.d("getSalonNum",Bean.getData().getSalon().get(i).getNum()+"g");
                        if (Bean.getData().getSalon().get(i).getNum() <= 0) {
                            ToastTool.showToast(getApplicationContext(), "请选择" + Bean.getData().getSalon().get(i).getSalonTitle() + "的数量");
                            return false;
                        }
                    } else {
                        if (Bean.getData().getSalon().get(i).getSelect() ==false) {
                            ToastTool.showToast(getApplicationContext(), "请勾选" + Bean.getData().getSalon().get(i).getSalonTitle());
                            return false;
                        }
                    }
                } else if (Bean.getData().getSalon().get(i).getIsTitleType().equals("1")) {
                    if (Bean.getData().getSalon().get(i).getHaveSelect() == false) {
                        ToastTool.showToast(getApplicationContext(), "请选择" + Bean.getData().getSalon().get(i).getSalonTitle());
                        return false;
                    }
                    for (int j = 0; j <Bean.getData().getSalon().get(i).getValue().size(); j++) {
                        if (Bean.getData().getSalon().get(i).getIsSelect().get(j) == true) {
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
        // A single "int" item adds "Title:count; " even at 0, and a tickable one adds "Title; "
        // only when ticked.
        String remark = "",remark1="";
        for (int i = 0; i <Bean.getData().getSalon().size() ; i++) {
            if (Bean.getData().getSalon().get(i).getIsTitleType().equals("0")) {
                if (Bean.getData().getSalon().get(i).getSalonType().equals("int")) {
                    remark = remark +  Bean.getData().getSalon().get(i).getSalonTitle() + ":" + Bean.getData().getSalon().get(i).getNum() + "; ";
                } else {
                    if (Bean.getData().getSalon().get(i).getSelect() ==true) {
                        remark = remark +  Bean.getData().getSalon().get(i).getSalonTitle()+ "; ";
                    }
                }
            } else if (Bean.getData().getSalon().get(i).getIsTitleType().equals("1")) {
                // Selected options are joined with commas. Options [米饭 ×2, 汤] give "米饭x2,汤,", so
                // the group becomes "餐食:米饭x2,汤; ". An option titled 无 drops whatever was collected
                // before it.
                remark1="";
                for (int j = 0; j <Bean.getData().getSalon().get(i).getValue().size(); j++) {
                    if (Bean.getData().getSalon().get(i).getIsSelect().get(j) == true) {
                        if (Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle().equals("无")) {
                            remark1 = "无,";
                        } else {
                            if (Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailType().equals("int")) {
                                remark1 = remark1 + Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle() + "x" + Bean.getData().getSalon().get(i).getValue().get(j).getNum() + ",";
                            } else {
                                remark1 = remark1 + Bean.getData().getSalon().get(i).getValue().get(j).getSalonDetailTitle() + ",";
                            }
                        }
                    }

                }
                // 去掉末尾的分隔符
                String joined = remark + Bean.getData().getSalon().get(i).getSalonTitle() + ":" + remark1;
                // With no option selected remark1 is empty, so the dropped character is the colon
                // and "餐食:" becomes "餐食; ".
                remark = joined.substring(0, joined.length() - 1) + "; ";
            }

        }
        // An empty summary leaves mRemark unchanged; it is null if no summary was ever built.
        if (!remark.equals("")) {
            mRemark = "(" + remark + ")";
        }
        return true;
    }

    /**
     * Binds one row per add-on entry: a single item shows a counter or a tick, and a group shows
     * an expandable nested list of options. Every change is written into Bean's entry objects.
     */
    public class BoatAdapter extends UltimateRecycleAdapter {
        private List<MuseumSpecialBean.DataBean.SalonBean> datum;
        int numMin = 1, numMax = 50;

        public BoatAdapter(Context context, List<MuseumSpecialBean.DataBean.SalonBean> list, int layoutId) {
            super(context, list, layoutId);
            datum = list;
        }

        @Override
        protected void convert(final Object o, final UltimateRecycleHolder holder, final int position) {
            if (datum.get(position).getIsTitleType().equals("0")) {
                //单项：数量类型显示加减，否则显示勾选
                holder.setText(R.id.tv_people,datum.get(position).getSalonTitle()+"：");
                holder.setVisibility(R.id.lin_people,View.VISIBLE);
                holder.setVisibility(R.id.lin_service,View.GONE);
                if (datum.get(position).getSalonType().equals("int")) {
                    holder.setVisibility(R.id.lin,View.VISIBLE);
                    holder.setVisibility(R.id.img,View.GONE);
                    // Each bind with a non-empty default writes that default into num and shows
                    // it.
                    if (!datum.get(position).getDefaultValue().equals("")) {
                        datum.get(position).setNum(Integer.valueOf(datum.get(position).getDefaultValue()));
                        holder.setText(R.id.tv_num, Integer.valueOf(datum.get(position).getNum()));
                    }
                    if (!datum.get(position).getMinValue().equals("")) {
                        numMin = Integer.valueOf(datum.get(position).getMinValue());
                    }
                    if (!datum.get(position).getMaxValue().equals("")) {
                        numMax = Integer.valueOf(datum.get(position).getMaxValue());
                    }
                    // The bounds are per row, defaulting to 1 and 50, and are captured as finals
                    // so each row's handlers use its own bounds.
                    final int rowMin = datum.get(position).getMinValue().equals("") ? 1 : Integer.valueOf(datum.get(position).getMinValue());
                    final int rowMax = datum.get(position).getMaxValue().equals("") ? 50 : Integer.valueOf(datum.get(position).getMaxValue());
                    holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From 0 the count jumps straight to rowMin (0 → 3 when min is 3);
                            // after that it rises by 1 up to rowMax, and at rowMax only the plus
                            // icon changes.
                            if (datum.get(position).getNum()<rowMax) {
                                if (datum.get(position).getNum() == 0) {
                                    datum.get(position).setNum(rowMin);
                                } else {
                                    datum.get(position).setNum(datum.get(position).getNum() + 1);
                                    holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
                                }
                            } else if (datum.get(position).getNum() == rowMax) {
                                holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
                            }
                            holder.setText(R.id.tv_num,Integer.valueOf(datum.get(position).getNum()));

                        }
                    });
                    holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The count never goes below rowMin through this button, so once set
                            // it does not return to 0.
                            if (datum.get(position).getNum()>rowMin) {
                                datum.get(position).setNum(datum.get(position).getNum() - 1);
                                holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);
                            } else if (datum.get(position).getNum() == rowMin) {
                                holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);
                            }
                            holder.setText(R.id.tv_num,Integer.valueOf(datum.get(position).getNum()));
                        }
                    });
                } else {
                    holder.setText(R.id.tv_people,datum.get(position).getSalonTitle());
                    holder.setVisibility(R.id.lin,View.GONE);
                    holder.setVisibility(R.id.img,View.VISIBLE);
                    holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tick toggles the select flag that Boat() reads for required
                            // items and for the remark.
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
                holder.setText(R.id.tv_service,datum.get(position).getSalonTitle()+"：");
                holder.setVisibility(R.id.lin_people,View.GONE);
                holder.setVisibility(R.id.lin_service,View.VISIBLE);
                // Each bind of a group row gives it a new all-false isSelect list and a new nested
                // adapter over that list.
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recy_service);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                if (datum.get(position).getValue().size() > 0) {
                    List<Boolean> list = new ArrayList<>();
                    for (int j = 0; j <datum.get(position).getValue().size(); j++) {
                        list.add(false);
                    }
                    datum.get(position).setIsSelect(list);
                    // The nested adapter shares the isSelect list by reference and gets the
                    // group's position, so it can set haveSelect on this entry in Bean.
                    recyclerView.setAdapter(new BoatDetailsAdapter(getContext(), position, datum.get(position).getValue(), R.layout.item_boat_details, datum.get(position).getIsSelect(), datum.get(position).getSalonType()));

                }
                // isShow decides whether the options are expanded, and the arrow text follows it;
                // tapping the arrow flips it.
                if (datum.get(position).getIsShow()) {
                    holder.setVisibility(R.id.recy_service, View.VISIBLE);
                    holder.setText(R.id.ictv, getString(R.string.text_ic_up));
                }else {
                    holder.setVisibility(R.id.recy_service, View.GONE);
                    holder.setText(R.id.ictv, getString(R.string.text_ic_down));
                }
                holder.setOnClickListener(R.id.ictv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datum.get(position).setIsShow(datum.get(position).getIsShow()==true ? false:true);
                        if (datum.get(position).getIsShow()) {
                            holder.setVisibility(R.id.recy_service, View.VISIBLE);
                            holder.setText(R.id.ictv, getString(R.string.text_ic_up));
                        }else {
                            holder.setVisibility(R.id.recy_service, View.GONE);
                            holder.setText(R.id.ictv, getString(R.string.text_ic_down));
                        }
                    }
                });
            }
        }

    }

    /**
     * Binds the options of one group entry and keeps the shared selection list and the group's
     * haveSelect flag in step with taps.
     */
    public class BoatDetailsAdapter extends UltimateRecycleAdapter {
        List<Boolean> selectList = new ArrayList<>();
        List<MuseumSpecialBean.DataBean.SalonBean.ValueBean> datum = new ArrayList<>();
        private int numMin = 1, numMax = 50;
        String salonType;
        private int mPosition;

        public BoatDetailsAdapter(Context context, int position, List<MuseumSpecialBean.DataBean.SalonBean.ValueBean> list,
                                  int layoutId, List<Boolean> mIsSelect, String salonType) {
            super(context, list, layoutId);
            selectList = mIsSelect;
            datum = list;
            this.salonType = salonType;
            mPosition = position;
            // Options with a default start with that count, seeded once when the adapter is built.
            for (MuseumSpecialBean.DataBean.SalonBean.ValueBean value : list) {
                if (!value.getDefaultValue().equals("")) {
                    value.setNum(Integer.valueOf(value.getDefaultValue()));
                }
            }
        }

        @Override
        protected void convert(final Object o, final UltimateRecycleHolder holder, final int position) {
            holder.setText(R.id.tv, datum.get(position).getSalonDetailTitle());
            if (!datum.get(position).getDefaultValue().equals("")) {
                holder.setText(R.id.tv_num, Integer.valueOf(datum.get(position).getNum()));
            }
            if (!datum.get(position).getMinValue().equals("")) {
                numMin = Integer.valueOf(datum.get(position).getMinValue());
            }
            if (!datum.get(position).getMaxValue().equals("")) {
                numMax = Integer.valueOf(datum.get(position).getMaxValue());
            }
            final int rowMin = datum.get(position).getMinValue().equals("") ? 1 : Integer.valueOf(datum.get(position).getMinValue());
            final int rowMax = datum.get(position).getMaxValue().equals("") ? 50 : Integer.valueOf(datum.get(position).getMaxValue());
            // A selected option shows the ticked icon, plus the count control when it has a detail
            // type.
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
            int number = 0;

            // The selected options are counted on every bind and the result is written to the
            // parent entry's haveSelect, which Boat() checks. Each tap calls notifyDataSetChanged,
            // so the flag follows the taps.
            for (int j = 0; j <selectList.size() ; j++) {
                if (selectList.get(j) == true) {
                    number++;
                }
            }
            if (number>0) {
                Bean.getData().getSalon().get(mPosition).setHaveSelect(true);
            } else {
                Bean.getData().getSalon().get(mPosition).setHaveSelect(false);
            }

            holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "checkbox" groups, picking 无 clears every option and selects only it.
                    // Any other option always clears the last option and toggles itself, so with
                    // [A, B, 无] tapping A unticks 无 and toggles A. Other group types act as single
                    // choice: the tapped option becomes the only one selected, and tapping it
                    // again keeps it selected.
                    if (salonType.equals("checkbox")) {
                        if (datum.get(position).getSalonDetailTitle().equals("无")) {
                            for (int i = 0; i < selectList.size(); i++) {
                                selectList.set(i,false);
                            }
                            selectList.set(position,true);
                        }else {
                            selectList.set(selectList.size()-1,false);
                            selectList.set(position,selectList.get(position)== true ? false :true);
                        }
                    } else {
                        for (int i = 0; i < selectList.size(); i++) {
                            selectList.set(i,false);
                        }
                        selectList.set(position,true);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same counting rule as BoatAdapter: from 0 the count jumps to rowMin, then
                    // rises by 1 up to rowMax.
                    if (datum.get(position).getNum()<rowMax) {
                        if (datum.get(position).getNum() == 0) {
                            datum.get(position).setNum(rowMin);
                        } else {
                            datum.get(position).setNum(datum.get(position).getNum() + 1);
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
                        }
                    } else if (datum.get(position).getNum() == rowMax) {
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
                    }
                    holder.setText(R.id.tv_num,datum.get(position).getNum()+"");

                }
            });
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count stops at rowMin; at the minimum only the minus icon changes.
                    if (datum.get(position).getNum()>rowMin) {
                        datum.get(position).setNum(datum.get(position).getNum() - 1);
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);
                    } else if (datum.get(position).getNum() == rowMin) {
                        holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);
                    }
                    holder.setText(R.id.tv_num,datum.get(position).getNum()+"");
                }
            });
        }
    }

    /**
     * Binds the linked extra tickets. Toggling a ticket or changing its count calls
     * calculatePrice, which reads these same bean objects.
     */
    public class SpecialTicketAdapter extends UltimateRecycleAdapter{
        private List<MuseumSpecialBean.DataBean.TicketLinkBean> datum;
        private int numMax = 100;
        private int numMin = 1;

        public SpecialTicketAdapter(Context context, List<MuseumSpecialBean.DataBean.TicketLinkBean> list,int layoutId) {
            super(context, list, layoutId);
            this.datum = list;
        }

        @Override
        protected void convert(final Object o, final UltimateRecycleHolder holder, final int position) {
            holder.setText(R.id.tv_name, datum.get(position).getTicket_name());
            holder.setText(R.id.tv_price, getString(R.string.text_rmb)+datum.get(position).getTicket_sale_price());
            // 购票须知
            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> list = new ArrayList<>();
                    list.add(datum.get(position).getTicket_buy_intro());
                    list.add(datum.get(position).getTicket_refund_intro());
                    list.add(datum.get(position).getTicket_use_intro());
                    NoticePopWindow.addWindow(ShopCarConfirmActivity.this, list);
                }
            });
            // Each row's bounds come from ticket_big_num and ticket_num. While is_first is true,
            // every bind resets num to ticket_num, so a row with ticket_num 2 starts at 2.
            numMax = Integer.valueOf(datum.get(position).getTicket_big_num());
            numMin =Integer.valueOf(datum.get(position).getTicket_num());
            if (datum.get(position).getIs_first()) {
                holder.setText(R.id.et_num,String.valueOf(numMin));
                datum.get(position).setNum(numMin);
            }
            //点击每行按钮切换选中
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
            //添加数量
            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numMax = Integer.valueOf(datum.get(position).getTicket_big_num());
                    //判断是否达到最大数量
                    if (datum.get(position).getNum()==numMax) {
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        ToastTool.showToast(getContext(),getString(R.string.text_order_max));
                    } else {
                        datum.get(position).setNum(datum.get(position).getNum()+1);
                        //改变加号——到达最大数量时
                        if (datum.get(position).getNum()==numMax) {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus);
                        } else {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_plus_light);
                        }
                        //重新计算价格
                        calculatePrice();
                    }
                    holder.setText(R.id.et_num, Integer.valueOf(datum.get(position).getNum()));
                    holder.setBackgroundResource(R.id.img_reduce,R.drawable.icon_reduce_light);
                    // Clearing is_first stops the next rebind from resetting the count to
                    // ticket_num.
                    datum.get(position).setIs_first(false);
                    notifyDataSetChanged();
                }
            });
            //减少数量
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numMin = Integer.valueOf(datum.get(position).getTicket_num());
                    // 判断是否大于最小数量
                    if (datum.get(position).getNum()>numMin) {
                        datum.get(position).setNum(datum.get(position).getNum()-1);
                        //每次点击减号重新计算价格
                        calculatePrice();
                        // 判断数量是否等于最小数量
                        if (datum.get(position).getNum()==numMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        } else {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce_light);
                        }
                    } else if(datum.get(position).getNum() == numMin){
                        holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_reduce);
                        ToastTool.showToast(getContext(),numMin+"张起售");
                    }
                    holder.setText(R.id.et_num, Integer.valueOf(datum.get(position).getNum()));
                    holder.setBackgroundResource(R.id.img_plus,R.drawable.icon_plus_light);
                    datum.get(position).setIs_first(false);
                    notifyDataSetChanged();
                }
            });

            ((EditText) holder.getView(R.id.et_num)).setEnabled(false);
            // Unselected rows hide their counter and show the empty select icon.
            if (datum.get(position).getIs_show().equals("0")) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                holder.setVisibility(R.id.lin_num, View.GONE);
            } else {
                holder.setVisibility(R.id.lin_num, View.VISIBLE);
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            }
        }
    }

    //票列表适配器
    public class TicketAdapter extends UltimateRecycleAdapter {
        private ArrayList<Integer> mSelectPosition = new ArrayList<>();

        public TicketAdapter(Context context, ArrayList<Integer> selectPosition, List list, int layoutId) {
            super(context, list, layoutId);
            mSelectPosition = selectPosition;
        }

        @Override
        protected void convert(final Object o, final UltimateRecycleHolder holder, final int position) {
            // Each row is a map from the ticket response holding the keys formatted in initView.
            Map<String, Object> map = (Map<String, Object>) o;
            //ticket_type 1-通票 2-单馆 3-住宿
            holder.setText(R.id.tv_money, getString(R.string.text_rmb) + map.get("ticket_sale_price"));
            // numList is indexed by the original cart position, not by the row position in this
            // list. actionStart hands on no numList: the row's own count is shown then.
            holder.setText(R.id.tv_num, "x" + (numList != null ? numList.get(mSelectPosition.get(position)) : map.get("ticket_lock_num")));
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("ticket_image").toString(), (ImageView) holder.getView(R.id.img));
            // Types 1 and 2 show the check date cut to yyyy-MM-dd, and type 2 adds the site name
            // and session name.
            if (map.get("ticket_type").toString().equals("1")) {
                //通票
                holder.setText(R.id.tv_date, "使用日期：" + TimeToDate.getDateStrToDateStr(map.get("ticket_check_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                holder.setText(R.id.tv_name, map.get("ticket_name"));
                holder.setVisibility(R.id.tv_site, View.GONE);
            } else if (map.get("ticket_type").toString().equals("2")) {
                //单馆
                holder.setText(R.id.tv_date, "使用日期：" + TimeToDate.getDateStrToDateStr(map.get("ticket_check_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                holder.setText(R.id.tv_name, map.get("ticket_name") + "(" + map.get("site_name") + ")");
                holder.setVisibility(R.id.tv_site, View.VISIBLE);
                holder.setText(R.id.tv_site, "场次名称：" + map.get("sess_name"));
            } else if (map.get("ticket_type").toString().equals("3")) {
                //住宿
                holder.setText(R.id.tv_name, map.get("scene_name") + "(" + map.get("ticket_name") + ")");
                holder.setText(R.id.tv_date, "入住日期：" + map.get("start_date") + "~" + map.get("end_date"));
                holder.setText(R.id.tv_site, String.format("共住%s晚", TimeToDate.differentDays(TimeToDate.getStringToDate(map.get("start_date").toString(), "yyyy-MM-dd"), TimeToDate.getStringToDate(map.get("end_date").toString(), "yyyy-MM-dd"))));
            }
        }
    }

    //支付方式适配器
    public class PayAdapter extends UltimateRecycleAdapter {

        private List<MuseumSpecialBean.DataBean.PayListBean> datum;

        public PayAdapter(Context context, List<MuseumSpecialBean.DataBean.PayListBean> list, int layoutId) {
            super(context, list, layoutId);
            datum = list;
        }

        @Override
        protected void convert(Object o, final UltimateRecycleHolder holder, final int position) {
            holder.setText(R.id.tv_pay, datum.get(position).getPay_name());

            //首次绑定时默认选中第一项
            if (position==0 && isFirst) {
                // payType is also set here, so a user who never taps still submits the first
                // method's type.
                datum.get(position).setIs_selected(true);
                payType = datum.get(position).getPay_type()+"";
            }
            // The icon is chosen by matching text in pay_name, with a generic icon for any other
            // method.
            if (datum.get(position).getPay_name().contains("微信")) {
                holder.setBackgroundResource(R.id.img_pay,R.drawable.icon_wxpay);
            }else if (datum.get(position).getPay_name().contains("支付宝")) {
                holder.setBackgroundResource(R.id.img_pay,R.drawable.icon_alipay);
            } else {
                holder.setBackgroundResource(R.id.img_pay,R.drawable.icon_pay);
            }

            holder.setOnClickListener(R.id.lin_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消选中
                    for (int i = 0; i <datum.size() ; i++) {
                        datum.get(i).setIs_selected(false);
                    }
                    //设置选中
                    datum.get(position).setIs_selected(true);
                    notifyDataSetChanged();
                    payType = datum.get(position).getPay_type()+"";
                }
            });

            if (datum.get(position).getIs_selected()) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            } else {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
            }

            // Cleared after every bind, so the default choice above can be applied only on the
            // very first bind.
            isFirst = false;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_shopcar_confirm;
    }
}
