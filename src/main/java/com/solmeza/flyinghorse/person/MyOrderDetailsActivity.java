/*
 * Shows the details of one order: tickets, amounts, status, check-code QR image, refund reasons,
 * invoices and contact info. The order JSON comes either straight from the intent extra, when that
 * extra contains "ticket_list", or from the order detail request made in onResume and delivered to
 * onConnComplete. Both paths parse the same nested maps and fill the same views, and the ticket
 * and invoice lists are bound by the two inner adapters. The parsed order id and the invoice
 * handle's param and function are kept in fields so the invoice row's click can pass them to
 * InvoiceActivity.
 */
package com.solmeza.flyinghorse.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.InvoiceActivity;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.Qr;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds the view references found in initView plus the few values that onClick needs later; both
 * binding paths write those values before the invoice row can be used.
 */
public class MyOrderDetailsActivity extends BaseNetActivity implements View.OnClickListener {

    private TextView tvTitle;
    private MaxRecyclerView recyclerView;
    private TextView tvRemark, tvInvoiceOperate;
    private LinearLayout linInvoice;
    private MaxRecyclerView recyclerViewInvoice;
    private TextView tvInvoice, tvPayTime, tvNumber, tvStatus, tvPaytype;
    private TextView tvMoney, tvDiscountMoney, tvTrueMoney, tvCode;
    private ImageView imgQr;
    private LinearLayout linQr, linRefundReason, linRefuseRefundReason, linDiscount, linRemark;
    private TextView tvRefundReason, tvRefuseRefundReason;
    private TextView tvLiaison;
    private LinearLayout linLiaison;
    /**
     * Copied from invoice_info.handle on every bind that finds "handle"; they stay null until then
     * and are passed unchanged to InvoiceActivity.
     */
    private String param, function;
    /**
     * The id read from order_info, which differs from the raw "biz_order_id" extra whenever that
     * extra carries a whole JSON order instead of a plain id.
     */
    private String biz_order_id;
    /**
     * Never reassigned in this class, so the "invoice" extra sent to InvoiceActivity is always
     * "2".
     */
    private String invoice = "2";

    /**
     * The same extra key carries either a plain order id or a full order JSON string; onResume
     * inspects its contents to pick the path.
     */
    public static void actionStart(Context context, String biz_order_id) {
        Intent intent = new Intent(context, MyOrderDetailsActivity.class);
        intent.putExtra("biz_order_id", biz_order_id);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_order_details;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("订单详情");
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        tvInvoiceOperate = (TextView) findViewById(R.id.tv_invoice_operate);
        linInvoice = (LinearLayout) findViewById(R.id.lin_invoice);
        tvPayTime = (TextView) findViewById(R.id.tv_time);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPaytype = (TextView) findViewById(R.id.tv_paytype);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvDiscountMoney = (TextView) findViewById(R.id.tv_discount_money);
        tvTrueMoney = (TextView) findViewById(R.id.tv_true_money);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvRefundReason = (TextView) findViewById(R.id.tv_refund_reason);
        tvRefuseRefundReason = (TextView) findViewById(R.id.tv_refuse_refund_reason);
        imgQr = (ImageView) findViewById(R.id.img_code);
        linQr = (LinearLayout) findViewById(R.id.lin_qr);
        linRefundReason = (LinearLayout) findViewById(R.id.lin_refund_reason);
        linRefuseRefundReason = (LinearLayout) findViewById(R.id.lin_refuse_refund_reason);
        linDiscount = (LinearLayout) findViewById(R.id.lin_discount);
        linRemark = (LinearLayout) findViewById(R.id.lin_remark);
        recyclerView = (MaxRecyclerView) findViewById(R.id.recyclerView);
        // The ticket list gets a vertical layout with nested scrolling off, so scrolling is left
        // to the enclosing layout rather than the list itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        recyclerViewInvoice = (MaxRecyclerView) findViewById(R.id.recyclerView_invoice);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewInvoice.setLayoutManager(layoutManager2);
        tvInvoice = (TextView) findViewById(R.id.tv_invoice);
        linLiaison = (LinearLayout) findViewById(R.id.lin_liaison);
        tvLiaison = (TextView) findViewById(R.id.tv_liaison);
        // Routes clicks on the invoice row and the back icon to onClick below.
        setOnClick(this, R.id.lin_invoice, R.id.ictv_back);
        // Returning true consumes the long press, so no normal click fires after the dialog opens.
        imgQr.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderDetailsActivity.this);
                builder.setItems(new String[]{
                                getResources().getString(R.string.save_picture)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the bitmap currently shown in the QR view, which is the
                                // image built from the check code during binding.
                                Bitmap bitmap = ((BitmapDrawable) imgQr.getDrawable()).getBitmap();
                                // Writes to a fixed file name in the public Pictures directory, so
                                // every save targets the same path.
                                ExternalFileHelper.saveBitmap(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES
                                ).getAbsolutePath() + File.separator + "11.png", bitmap);
                            }
                        });
                builder.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra may already hold the full order JSON instead of an order id
        if (getIntent().getStringExtra("biz_order_id").contains("ticket_list")) {
            // Splits the JSON into three levels: top-level keys, the order_info fields in map2,
            // and the invoice_info fields in map3; each later view reads from one of these maps.
            Map<String, Object> map = JsonFormat.formatJson(getIntent().getStringExtra("biz_order_id"), "ticket_list", "order_info", "invoice_info");
            Map<String, Object> map2 = JsonFormat.formatJson(map.get("order_info"), "remark", "biz_order_id",
                    "pay_type_status", "biz_activity_discount", "order_sale_price", "refund_reason",
                    "refuse_refund_reason", "biz_check_code", "order_linkcard", "order_sn", "order_pay_price", "order_status",
                    "create_time", "pay_type", "order_status_name", "order_use_type", "liaison_info");
            Map<String, Object> map3 = JsonFormat.formatJson(map.get("invoice_info"), "invoice_status_name", "handle", "invoice_list");
            // An empty remark hides the whole remark row instead of showing a blank one.
            if (!map2.get("remark").toString().equals("")) {
                linRemark.setVisibility(View.VISIBLE);
                tvRemark.setText(map2.get("remark").toString());
            } else {
                linRemark.setVisibility(View.GONE);
            }
            // Keeps the parsed id for onClick, since the raw extra may not be an id at all.
            biz_order_id = map2.get("biz_order_id").toString();
            // Tests the string form of the whole parsed map, so the invoice row appears whenever
            // the text "handle" occurs anywhere in it; map4 then supplies the button text and the
            // values onClick forwards.
            if (map.toString().contains("handle")) {
                linInvoice.setVisibility(View.VISIBLE);
                Map<String, Object> map4 = JsonFormat.formatJson(map3.get("handle"), "text", "function", "param");
                tvInvoiceOperate.setText(map4.get("text").toString());
                param = map4.get("param").toString();
                function = map4.get("function").toString();
            } else {
                linInvoice.setVisibility(View.GONE);
            }
            tvInvoice.setText(map3.get("invoice_status_name").toString());
            tvPayTime.setText(map2.get("create_time").toString());
            tvNumber.setText(map2.get("order_sn").toString());
            tvStatus.setText(map2.get("order_status_name").toString());
            // The discount is parsed as a float, so "0" or "0.00" hides the discount row while
            // "5.5" shows it; a non-numeric value throws NumberFormatException here.
            if (Float.valueOf(map2.get("biz_activity_discount").toString()) == 0) {
                linDiscount.setVisibility(View.GONE);
            } else {
                linDiscount.setVisibility(View.VISIBLE);
            }
            // Each amount is shown as the currency string followed by the raw server value; the
            // discount line also gets a leading "- ".
            tvTrueMoney.setText(getString(R.string.text_rmb) + "" + map2.get("order_sale_price").toString());
            tvDiscountMoney.setText("- " + getString(R.string.text_rmb) + "" + map2.get("biz_activity_discount").toString());
            tvMoney.setText(getString(R.string.text_rmb) + "" + map2.get("order_pay_price").toString());
            // The QR section is hidden for order status codes "2", "11" and "12" and shown for
            // every other code.
            if (map2.get("order_status").toString().equals("2") ||
                    map2.get("order_status").toString().equals("11") ||
                    map2.get("order_status").toString().equals("12")) {
                linQr.setVisibility(View.GONE);
            } else {
                linQr.setVisibility(View.VISIBLE);
            }
            // Appending "" turns a null value into the text "null", so the QR image and code text
            // are built only when a check code is present.
            if (!(map2.get("biz_check_code") + "").equals("null")) {
                Qr.creatqr(this, map2.get("biz_check_code").toString(), imgQr);
                tvCode.setText("验证码：" + map2.get("biz_check_code").toString());
            }
            if (map2.get("pay_type").toString().equals("2")) {
                tvPaytype.setText("微信");
            } else if (map2.get("pay_type").toString().equals("3")) {
                tvPaytype.setText("支付宝");
            } else {
                tvPaytype.setText("现金");
            }
            tvPaytype.setText(map2.get("pay_type_status").toString());

            // The refund row appears only with a refund reason, and the refused-reason row is
            // nested inside, so it can appear only when a refund reason exists as well.
            if (!(map2.get("refund_reason") + "").equals("null")) {
                linRefundReason.setVisibility(View.VISIBLE);
                tvRefundReason.setText(map2.get("refund_reason").toString());
                if (!(map2.get("refuse_refund_reason") + "").equals("null")) {
                    linRefuseRefundReason.setVisibility(View.VISIBLE);
                    tvRefuseRefundReason.setText(map2.get("refuse_refund_reason").toString());
                }
            }

            // One map per ticket; the adapter reads ticket_type, ticket_special and status from
            // these maps to choose each row's layout.
            List<Map<String, Object>> list = JsonFormat.formatArray(map.get("ticket_list"), "ticket_type",
                    "biz_sess_id", "no_use", "past_due", "use", "status", "sess_name", "ticket_special",
                    "ticket_name", "ticket_image", "ticket_pay_price", "ticket_count", "site_name", "biz_ticket_id",
                    "ticket_starttime", "ticket_endtime", "ticket_check_etime", "ticket_check_stime",
                    "ticket_show_stime", "ticket_show_etime", "ticket_special");

            recyclerView.setAdapter(new Adapter(getApplicationContext(), list, R.layout.item_my_order_details));
            // Checks the raw extra, not the parsed data; this must run after the QR, code and
            // invoice views are set above, because it hides them afterwards.
            if (getIntent().getStringExtra("biz_order_id").contains("scan_code")) {
                linQr.setVisibility(View.GONE);
                tvCode.setVisibility(View.GONE);
                imgQr.setVisibility(View.GONE);
                linInvoice.setVisibility(View.GONE);
                recyclerViewInvoice.setVisibility(View.GONE);
            }

            // Invoice records for the invoice list; the company and paper flags in each one decide
            // which blocks InvoiceAdapter shows.
            List<Map<String, Object>> listyFP = JsonFormat.formatArray(map3.get("invoice_list"),
                    "is_paper", "is_company", "is_offset", "buyername", "phone", "account", "taxnum", "address", "url");
            recyclerViewInvoice.setAdapter(new InvoiceAdapter(getApplicationContext(), listyFP, R.layout.item_invoice));

            // The contact row needs order_use_type "2" and a non-empty liaison_info; the
            // containsKey checks keep toString from running on an absent key.
            if (map2.containsKey("order_use_type") && map2.get("order_use_type").toString().equals("2")
                    && map2.containsKey("liaison_info") && !TextUtils.isEmpty(map2.get("liaison_info").toString())) {
                linLiaison.setVisibility(View.VISIBLE);
                tvLiaison.setText(map2.get("liaison_info").toString());
            } else {
                linLiaison.setVisibility(View.GONE);
            }


            // Closes any progress dialog, as the network path does once its response is bound.
            dismissProgressDialog();
        } else {
            // Without a login nothing is requested and the views keep their layout defaults.
            // Because the request sits in onResume, the order is fetched again each time the
            // screen returns to the front, for example back from InvoiceActivity.
            if (getIsLogin()) {
                showProgressDialog(this);
                // Posts the login token and the order id; the request code 1 comes back as what in
                // onConnComplete.
                openUrl(Cons.URL.BASE + "/order/detail", new RequestParams(new String[]{"token",
                        "biz_order_id"}, new String[]{getToken(), getIntent().getStringExtra("biz_order_id")}), 1, new Object[0]);
            }
        }
    }

    /**
     * Binds the order detail response with the same steps as the JSON branch of onResume, so a
     * change to one must be copied to the other; what is not checked, so every response handled
     * here is treated as order detail.
     */
    @Override
    public void onConnComplete(String result, int what, Object... objects) {
        Map<String, Object> map = JsonFormat.formatJson(result, "ticket_list", "order_info", "invoice_info");
        Map<String, Object> map2 = JsonFormat.formatJson(map.get("order_info"), "remark", "biz_order_id",
                "pay_type_status", "biz_activity_discount", "order_sale_price", "refund_reason",
                "refuse_refund_reason", "biz_check_code", "order_linkcard", "order_sn", "order_pay_price", "order_status",
                "create_time", "pay_type", "order_status_name", "order_use_type", "liaison_info");
        Map<String, Object> map3 = JsonFormat.formatJson(map.get("invoice_info"), "invoice_status_name", "handle", "invoice_list");
        // An empty remark hides the remark row, as in onResume.
        if (!map2.get("remark").toString().equals("")) {
            linRemark.setVisibility(View.VISIBLE);
            tvRemark.setText(map2.get("remark").toString());
        } else {
            linRemark.setVisibility(View.GONE);
        }
        biz_order_id = map2.get("biz_order_id").toString();
        // Same "handle" test as in onResume: the invoice row shows when that text occurs anywhere
        // in the parsed map, and its param and function are stored for onClick.
        if (map.toString().contains("handle")) {
            linInvoice.setVisibility(View.VISIBLE);
            Map<String, Object> map4 = JsonFormat.formatJson(map3.get("handle"), "text", "function", "param");
            tvInvoiceOperate.setText(map4.get("text").toString());
            param = map4.get("param").toString();
            function = map4.get("function").toString();
        } else {
            linInvoice.setVisibility(View.GONE);
        }
        tvInvoice.setText(map3.get("invoice_status_name").toString());
        tvPayTime.setText(map2.get("create_time").toString());
        tvNumber.setText(map2.get("order_sn").toString());
        tvStatus.setText(map2.get("order_status_name").toString());
        // Same float test as in onResume: a zero discount such as "0.00" hides the row, and
        // non-numeric text throws.
        if (Float.valueOf(map2.get("biz_activity_discount").toString()) == 0) {
            linDiscount.setVisibility(View.GONE);
        } else {
            linDiscount.setVisibility(View.VISIBLE);
        }
        tvTrueMoney.setText(getString(R.string.text_rmb) + "" + map2.get("order_sale_price").toString());
        tvDiscountMoney.setText("- " + getString(R.string.text_rmb) + "" + map2.get("biz_activity_discount").toString());
        tvMoney.setText(getString(R.string.text_rmb) + "" + map2.get("order_pay_price").toString());
        // Same status rule as onResume: codes "2", "11" and "12" hide the QR section.
        if (map2.get("order_status").toString().equals("2") ||
                map2.get("order_status").toString().equals("11") ||
                map2.get("order_status").toString().equals("12")) {
            linQr.setVisibility(View.GONE);
        } else {
            linQr.setVisibility(View.VISIBLE);
        }
        // The null check again relies on string concatenation producing "null".
        if (!(map2.get("biz_check_code") + "").equals("null")) {
            Qr.creatqr(this, map2.get("biz_check_code").toString(), imgQr);
            tvCode.setText("验证码：" + map2.get("biz_check_code").toString());
        }
        if (map2.get("pay_type").toString().equals("2")) {
            tvPaytype.setText("微信");
        } else if (map2.get("pay_type").toString().equals("3")) {
            tvPaytype.setText("支付宝");
        } else {
            tvPaytype.setText("现金");
        }
        tvPaytype.setText(map2.get("pay_type_status").toString());

        // As in onResume, the refused-reason row can only appear inside the refund-reason branch.
        if (!(map2.get("refund_reason") + "").equals("null")) {
            linRefundReason.setVisibility(View.VISIBLE);
            tvRefundReason.setText(map2.get("refund_reason").toString());
            if (!(map2.get("refuse_refund_reason") + "").equals("null")) {
                linRefuseRefundReason.setVisibility(View.VISIBLE);
                tvRefuseRefundReason.setText(map2.get("refuse_refund_reason").toString());
            }
        }

        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("ticket_list"), "ticket_type",
                "biz_sess_id", "no_use", "past_due", "use", "status", "sess_name", "ticket_special",
                "ticket_name", "ticket_image", "ticket_pay_price", "ticket_count", "site_name",
                "biz_ticket_id", "ticket_starttime", "ticket_endtime", "ticket_check_etime", "ticket_check_stime",
                "ticket_show_stime", "ticket_show_etime", "ticket_special");

        recyclerView.setAdapter(new Adapter(getApplicationContext(), list, R.layout.item_my_order_details));
        // Even on the network path, the "scan_code" test reads the original intent extra rather
        // than the response.
        if (getIntent().getStringExtra("biz_order_id").contains("scan_code")) {
            linQr.setVisibility(View.GONE);
            tvCode.setVisibility(View.GONE);
            imgQr.setVisibility(View.GONE);
            linInvoice.setVisibility(View.GONE);
            recyclerViewInvoice.setVisibility(View.GONE);
        }


        List<Map<String, Object>> listyFP = JsonFormat.formatArray(map3.get("invoice_list"),
                "is_paper", "is_company", "is_offset", "buyername", "phone", "account", "taxnum", "address", "url");
        recyclerViewInvoice.setAdapter(new InvoiceAdapter(getApplicationContext(), listyFP, R.layout.item_invoice));
        // Same contact-row rule as onResume: use type "2" plus non-empty liaison_info.
        if (map2.containsKey("order_use_type") && map2.get("order_use_type").toString().equals("2")
                && map2.containsKey("liaison_info") && !TextUtils.isEmpty(map2.get("liaison_info").toString())) {
            linLiaison.setVisibility(View.VISIBLE);
            tvLiaison.setText(map2.get("liaison_info").toString());
        } else {
            linLiaison.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_invoice:
                // The result code InvoiceActivity.REQUEST_CODE identifies this launch when that
                // screen returns.
                Intent intent = new Intent(MyOrderDetailsActivity.this, InvoiceActivity.class);
                intent.putExtra("invoice", invoice);
                // "operate" receives the raw extra, which may be the whole order JSON, while
                // "biz_order_id" receives the id parsed from order_info.
                intent.putExtra("operate", getIntent().getStringExtra("biz_order_id"));
                intent.putExtra("biz_order_id", biz_order_id);
                intent.putExtra("param", param);
                intent.putExtra("function", function);
                startActivityForResult(intent, InvoiceActivity.REQUEST_CODE);
                break;
            case R.id.ictv_back:
                finish();
                break;
        }
    }

    /**
     * Binds one ticket row; ticket_type picks between a usage summary and show details, then
     * ticket_type and ticket_special pick the time lines.
     */
    public class Adapter extends UltimateRecycleAdapter {

        public Adapter(Context context, List list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map map = (Map) item;
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            // For any ticket_type other than "2" the row shows used and unused counts, plus an
            // expired count when ticket_special is "2"; for example use=1, past_due=0, no_use=2
            // gives three counts in one line. The site and session lines are hidden.
            if (!map.get("ticket_type").toString().equals("2")) {
                if (map.get("ticket_special").toString().equals("2")) {
                    holder.setText(R.id.tv_num,
                            String.format("已使用:%s张  ", map.get("use"))
                                    + String.format("已过期:%s张  ", map.get("past_due"))
                                    + String.format("未使用:%s张", map.get("no_use"))
                    );
                } else {
                    holder.setText(R.id.tv_num,
                            String.format("已使用:%s张  ", map.get("use"))
                                    + String.format("未使用:%s张", map.get("no_use"))
                    );
                }
                holder.setVisibility(R.id.tv_site, View.GONE);
                holder.setVisibility(R.id.tv_session, View.GONE);
            } else {
                // For ticket_type "2" a status of "1", "2" or "3" each sets one fixed label; any
                // other status sets no label text.
                if (map.get("status").toString().equals("1")) {
                    holder.setText(R.id.tv_num, "已过期");
                } else if (map.get("status").toString().equals("2")) {
                    holder.setText(R.id.tv_num, "待使用");
                } else if (map.get("status").toString().equals("3")) {
                    holder.setText(R.id.tv_num, "已使用");
                }
                holder.setVisibility(R.id.tv_site, View.VISIBLE);
                holder.setVisibility(R.id.tv_session, View.VISIBLE);
                holder.setText(R.id.tv_session, "演出场次：" + map.get("sess_name"));
                holder.setText(R.id.tv_site, "演出座位：" + map.get("site_name"));
            }
            // The price is shown as the currency string followed by ticket_pay_price.
            holder.setText(R.id.tv_price, getString(R.string.text_rmb) + "" + map.get("ticket_pay_price"));
            // Time lines: type "3" shows a date-only range, because both ends are converted from
            // the yyyy-MM-dd HH:mm:ss pattern to yyyy-MM-dd. Otherwise ticket_special "2" shows
            // check or show times, and ticket_special "1" hides every time, site and session line.
            if (map.get("ticket_type").toString().equals("3")) {
                holder.setText(R.id.tv_time, "入住时间："
                        + TimeToDate.getDateStrToDateStr(map.get("ticket_starttime").toString(),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "~"
                        + TimeToDate.getDateStrToDateStr(map.get("ticket_endtime").toString(),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            } else if (map.get("ticket_special").toString().equals("2")) {
                holder.setVisibility(R.id.tv_time, View.VISIBLE);
                // With no check start time, one line shows the start exactly as sent and the end
                // cut down to HH:mm:ss; otherwise the show range and the check range each get
                // their own line in that same form.
                if (("" + map.get("ticket_check_stime")).equals("null")) {
                    holder.setVisibility(R.id.tv_checktime, View.GONE);
                    holder.setText(R.id.tv_time, "检票时间：" + map.get("ticket_starttime").toString() + "~"
                            + TimeToDate.getDateStrToDateStr(map.get("ticket_endtime").toString(),
                            "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
                } else {
                    holder.setVisibility(R.id.tv_checktime, View.VISIBLE);
                    holder.setText(R.id.tv_time, "演出时间：" +
                            map.get("ticket_show_stime").toString() + "~"
                            + TimeToDate.getDateStrToDateStr(map.get("ticket_show_etime").toString(),
                            "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
                    holder.setText(R.id.tv_checktime, "检票时间：" +
                            map.get("ticket_check_stime").toString() + "~"
                            + TimeToDate.getDateStrToDateStr(map.get("ticket_check_etime").toString(),
                            "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
                }
            } else if (map.get("ticket_special").toString().equals("1")) {
                // For special "1" these four lines are hidden, including the site and session
                // lines that the type "2" branch just made visible.
                holder.setVisibility(R.id.tv_checktime, View.GONE);
                holder.setVisibility(R.id.tv_time, View.GONE);
                holder.setVisibility(R.id.tv_site, View.GONE);
                holder.setVisibility(R.id.tv_session, View.GONE);

            }
        }
    }

    /**
     * Binds one invoice record: is_company chooses the personal or company layout, and is_paper
     * with a url decides whether the online invoice link appears.
     */
    public class InvoiceAdapter extends UltimateRecycleAdapter {

        public InvoiceAdapter(Context context, List list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map map = (Map) item;
            // "1" hides the company block, while "2" shows it and fills the account, tax number
            // and address; any other value changes neither.
            if (map.get("is_company").toString().equals("1")) {
                holder.setVisibility(R.id.lin_company, View.GONE);
                holder.setText(R.id.tv_invoice_type, "个人");
            } else if (map.get("is_company").toString().equals("2")) {
                holder.setVisibility(R.id.lin_company, View.VISIBLE);
                holder.setText(R.id.tv_invoice_type, "企业");
                holder.setText(R.id.tv_invoice_account, map.get("account").toString());
                holder.setText(R.id.tv_invoice_num, map.get("taxnum").toString());
                holder.setText(R.id.tv_invoice_address, map.get("address").toString());
            }
            // The link row needs is_paper "1" and a url that is neither null (read as "null" after
            // concatenation) nor empty; is_paper "2" hides it.
            if (map.get("is_paper").toString().equals("1") && !("" + map.get("url")).equals("null") && !("" + map.get("url")).equals("")) {
                holder.setVisibility(R.id.lin_invoice_online, View.VISIBLE);
                TextView tv = (TextView) holder.getView(R.id.tv_invoice_online);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // Tapping the link text opens the stored url in whatever app handles ACTION_VIEW
                // for it; the final map is captured so the listener reads this record's url.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(map.get("url").toString());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            } else if (map.get("is_paper").toString().equals("2")) {
                holder.setVisibility(R.id.lin_invoice_online, View.GONE);
            }
            // Buyer name and phone are filled for every record, whatever the company or paper
            // flags.
            holder.setText(R.id.tv_invoice_head, map.get("buyername").toString());
            holder.setText(R.id.tv_invoice_tel, map.get("phone").toString());
            holder.setText(R.id.tv_invoice_head, map.get("buyername").toString());
        }
    }
}
