/*
 * Lists the user's orders for the "order_status" taken from the fragment arguments, paging through
 * /order/index with request code 4 and stopping when the counters Size and Total meet. Each order
 * row nests a vertical list of its tickets and a horizontal row of action buttons built from the
 * order's "handel" entries. The "function" text of each entry picks both the button style and its
 * action: refund, evaluate, delete, cancel or pay. onConnComplete dispatches on the request code:
 * 1 and 2 remove a row, 3 starts Alipay or WeChat payment, and any other code is handled as a page
 * of orders.
 */
package com.solmeza.flyinghorse.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.PaySuccessActivity;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own dialog, item click, refresh and load-more listener, and initEvent
 * registers the last three.
 */
public class MyorderListFrag extends UltimateMaterialRecyclerFrag implements ParamAlertDialog.OnParamAlertClickListener, UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Holds the raw JSON of the most recently loaded page only.
     */
    private String Result;
    /**
     * Next page number to request, stored as text and set from each page response.
     */
    public String mPage;

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts the loaded-row count before fetching the first page again.
        Size=0;
        openUrl();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Needs fragment arguments that hold "order_status", because getArguments() returns null
        // when none were set.
        openUrl(Cons.URL.BASE + "/order/index", 1, new RequestParams(new String[]{"token", "order_status"}, new String[]{getSessId(), getArguments().getString("order_status")}), 4);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setOnItemClickListener(this);
        setListBackgroundColor(0xfff0f0f0);
        removeCurrentItemDecoration();
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void loadMore(int arg0, int arg1) {
        showOnLoadMore();
            // With Total 12 and Size 10 the page in mPage is requested, and once Size reaches 12
            // the load-more indicator is closed instead.
            if (Total > Size) {
                openUrl(Cons.URL.BASE + "/order/index", 1,
                        new RequestParams(new String[]{"token", "order_status", "page"}, new String[]{getSessId(), getArguments().getString("order_status"), mPage}), 4);
            } else {
                getUltimateRecycler().onLoadMoreComplte();
            }

    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_my_order;
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map map = (Map) item;
        List<Map<String, Object>> ticketList = new ArrayList<>();
        List<Map<String, Object>> list1 = new ArrayList<>();
        // The order's ticket_list and handel values are parsed again on every bind, using the keys
        // listed here.
        List<Map<String, Object>> list2 = JsonFormat.formatArray(map.get("ticket_list"), new String[]{
                "biz_order_id", "ticket_name", "ticket_image", "ticket_pay_price", "ticket_count",
        });
        List<Map<String, Object>> list3 = JsonFormat.formatArray(map.get("handel"), new String[]{
                "text", "function", "param"
        });

        holder.setText(R.id.tv_order_no, "订单编号：" + map.get("order_sn"));
        holder.setText(R.id.tv_status, map.get("order_status_name"));
        // The count is the number of ticket entries, not the sum of ticket_count, so two entries
        // of three tickets each show 2.
        holder.setText(R.id.tv_num_of_goods, String.format("共%s件商品", "" + list2.size()));
        holder.setText(R.id.tv_price, getString(R.string.text_rmb) + map.get("order_pay_price"));

        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // A new layout manager and a new adapter are attached on every bind, because a recycled
        // holder may now show a different order.
        recyclerView.setAdapter(new TicketAdapter(getActivity(), list2, R.layout.item_order_ticket, map.get("biz_order_id").toString()));


        RecyclerView recyclerView_operate = holder.getView(R.id.recyclerView_operate);
        LinearLayoutManager layout1 = new LinearLayoutManager(getActivity());
        layout1.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView_operate.setLayoutManager(layout1);
        // The outer row's layout position is passed in so the buttons can later refer to this
        // order in the main adapter.
        recyclerView_operate.setAdapter(new OperateAdapter(getActivity(), list3, R.layout.item_my_order_operate, map.get("biz_order_id").toString(), holder.getLayoutPosition()));


        // Taps on the ticket list itself open the order details, and taps on a single ticket row
        // are handled inside TicketAdapter.
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderDetailsActivity.actionStart(getActivity(),map.get("biz_order_id").toString());
            }
        });
    }


    /**
     * Binds one ticket row, and every row opens the details of the order it belongs to, whose id
     * is fixed when the adapter is built.
     */
    public class TicketAdapter extends UltimateRecycleAdapter {
        private String biz_order_id;

        public TicketAdapter(Context context, List mList, int resourse, String biz_order_id) {
            super(context, mList, resourse);
            this.biz_order_id = biz_order_id;
        }


        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map map = (Map) item;
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            holder.setText(R.id.tv_num, String.format("商品数量：%s张", map.get("ticket_count").toString()));
            holder.setText(R.id.tv_price, getString(R.string.text_rmb) + map.get("ticket_pay_price"));
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("ticket_image").toString(),
                    (ImageView) holder.getView(R.id.img));

            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyOrderDetailsActivity.actionStart(getActivity(),biz_order_id);
                }
            });
        }
    }

    /**
     * Binds one action button for each handel entry, while biz_order_id and Position identify the
     * order that owns this row of buttons.
     */
    public class OperateAdapter extends UltimateRecycleAdapter {
        private String biz_order_id;
        /**
         * Outer row position captured at bind time, used as the dialog flag for row removal and as
         * the adapter index for the evaluate payload.
         */
        private int Position;

        public OperateAdapter(Context context, List mList, int resourse, String biz_order_id, int position) {
            super(context, mList, resourse);
            this.biz_order_id = biz_order_id;
            Position = position;
        }


        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map map = (Map) item;
            holder.setText(R.id.tv_operation, map.get("text"));
            // Dark text is the default: the refund, pay and fallback branches switch it to white
            // on a filled background, while delete and cancel keep dark text on an outlined
            // background.
            holder.setTextColor(R.id.tv_operation, getColor(R.color.c_333333));
            // Matching uses contains and runs in this order, so a function text holding both
            // "refund" and "pay" is styled as refund.
            if (map.get("function").toString().contains("refund")) {//退款
                holder.setTextColor(R.id.tv_operation, getColor(R.color.c_ffffff));
                holder.setBackgroundDrawable(R.id.tv_operation, getDrawable(R.drawable.bg_corner_3_solid_e4a766));
            } else if (map.get("function").toString().contains("delete")) {//删除
                holder.setBackgroundDrawable(R.id.tv_operation, getDrawable(R.drawable.bg_stoke_333333_corner_3));
            } else if (map.get("function").toString().contains("cancel")) {//取消
                holder.setBackgroundDrawable(R.id.tv_operation, getDrawable(R.drawable.bg_stoke_333333_corner_3));
            } else if (map.get("function").toString().contains("pay")) {//继续支付
                holder.setTextColor(R.id.tv_operation, getColor(R.color.c_ffffff));
                holder.setBackgroundDrawable(R.id.tv_operation, getDrawable(R.drawable.bg_corner_3_solid_e4a766));
            } else {
                holder.setTextColor(R.id.tv_operation, getColor(R.color.c_ffffff));
                holder.setBackgroundDrawable(R.id.tv_operation, getDrawable(R.drawable.bg_corner_3_solid_e4a766));
            }

            holder.setOnClickListener(R.id.tv_operation, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same contains chain as the styling, except that "evaluate" is
                    // matched only here, so a function that matches no branch gets a button that
                    // does nothing when tapped.
                    if (map.get("function").toString().contains("refund")) {//退款
                        Bundle bundle = new Bundle();
                        bundle.putString("biz_order_id", biz_order_id);
                        startFragmentForResult(new RefundApplyFrag().setArgument(bundle), 1);
                    } else if (map.get("function").toString().contains("delete")) {//删除
                        // The tag joins the order id and an action code, for example "123/1" for
                        // delete or "123/2" for cancel, and OnParamAlertClick splits it apart
                        // again.
                        showDialog(1, new ParamAlertDialog(getActivity()).setMessage("是否删除该订单").setTag(new StringBuffer(biz_order_id).append("/").append(1).toString())
                                .setFlag(Position).setOnParamAlertClickListener(MyorderListFrag.this).build().create());
                    } else if (map.get("function").toString().contains("cancel")) {//取消
                        showDialog(2, new ParamAlertDialog(getActivity()).setMessage("是否取消该订单").setTag(new StringBuffer(biz_order_id).append("/").append(2).toString())
                                .setFlag(Position).setOnParamAlertClickListener(MyorderListFrag.this).build().create());
                    } else if (map.get("function").toString().contains("pay")) {//继续支付
                        // The function text becomes the URL path, and the param entry names the
                        // request field that carries the order id; the response comes back under
                        // request code 3.
                        openUrl(Cons.URL.BASE + "/" + map.get("function").toString(), new RequestParams(new String[]{"token", map.get("param").toString()},
                                new String[]{getSessId(), biz_order_id}), 3);
                    } else if (map.get("function").toString().contains("evaluate")) {//评价
                        Bundle args = new Bundle();
                        // This row's order as a one-order list: Result holds only the most
                        // recent page, while Position counts rows over all pages loaded.
                        args.putString("ticketJson", "{\"list\":[" + new JSONObject((Map) getAdapter().getItem(Position)) + "]}");
                        // Index 0 picks the only order in the one-element list.
                        args.putString("index", "0");
                        startFragmentForResult(new EvaluateFrag().setArgument(args), 1);
                    }
                }
            });
        }
    }


    /**
     * 删除或取消订单弹出框点击事件
     */
    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {

        //弹框点击事件逻辑判断
        int isPoP = Integer.valueOf(tag.toString().substring(tag.toString().indexOf("/") + 1));
        // Splits the tag at the first slash: "123/1" gives id "123" and action 1, a delete sent
        // with code 1, and "123/2" gives action 2, a cancel sent with code 2; any other action
        // sends nothing.
        String biz_order_id = tag.toString().substring(0, tag.toString().indexOf("/"));
        if (isPoP == 1) {
            // The flag is the row position, which onConnComplete reads back as params[0].
            openUrl(Cons.URL.BASE + "/order/delete", new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getSessId(), biz_order_id}), 1, flag);
        } else if (isPoP == 2) {
            openUrl(Cons.URL.BASE + "/order/cancel", new RequestParams(new String[]{"token", "biz_order_id"}, new String[]{getSessId(), biz_order_id}), 2, flag);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 empties the list and requests the first page again, while any other
        // code leaves the list as it is.
        if (resultCode == 1) {
            clearData();
            getAdapter().notifyDataSetChanged();
            openUrl();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int viewType) {
        // Tapping a whole order row opens that order's details by its biz_order_id.
        final Map map = (Map) item;
        MyOrderDetailsActivity.actionStart(getActivity(),map.get("biz_order_id").toString());
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... params) {
        switch (requestCode) {
            case 1://删除订单
            case 2://取消订单
                // Delete and cancel both remove the row at the position carried in params[0], and
                // the adapter is then fully refreshed.
                itemRemove(Integer.valueOf(params[0].toString()));
                getAdapter().notifyDataSetChanged();
                break;
            case 3:
                // In the payment data, pay_info is handed to PayHelper, pay_type picks the channel
                // and order_info supplies the order id.
                final Map payMap = JsonFormat.formatJson(result, new String[]{"pay_info", "pay_type", "order_info"});
                Map orderMap = JsonFormat.formatJson(payMap.get("order_info"), new String[]{"biz_order_id"});
                // Only "3" and "2" are handled, so any other pay_type starts no payment.
                switch (payMap.get("pay_type").toString()) {
                    case "3":
                        // The listener reads the order id from this final copy after Alipay
                        // finishes, and on success it opens the payment success screen and
                        // finishes this one.
                        final Map finalOrderMap = orderMap;
                        PayHelper.aliPay(getActivity(), payMap.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean success) {
                                if (success) {
                                    PaySuccessActivity.actionStart(getActivity(), finalOrderMap.get("biz_order_id").toString());
                                    finish();
                                }
                            }
                        });
                        break;
                    case "2":
                        // wxPay receives only the parsed pay_info map, so the order id is stored
                        // in the static PayHelper.tag before the call.
                        PayHelper.tag = orderMap.get("biz_order_id").toString();
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(payMap.get("pay_info"),
                                new String[]{"prepayid"}));
                        break;
                }
                break;
            // Every other request code is handled as a page of orders; in practice this is 4, from
            // openUrl and loadMore.
            default:
                Map map = JsonFormat.formatJson(result, new String[]{"list", "page", "total"});
                Result = result;
                // A response page of "1" leaves mPage as "2" after the increment below, ready for
                // loadMore.
                mPage = String.valueOf(Integer.valueOf(map.get("page").toString()));
                mPage = String.valueOf(Integer.valueOf(mPage) + 1);
                List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), new String[]{
                        "refuse_refund_reason", "refund_reason", "order_sn", "biz_order_id", "order_sale_price",
                        "biz_activity_discount", "order_pay_price", "pay_type", "order_status", "create_time",
                        "order_status", "pay_type_name", "order_status_name", "ticket_list", "handel"});
                Total = Integer.valueOf(map.get("total").toString());
                // Size counts the rows received since onRefresh last reset it, and loadMore
                // compares it with Total.
                Size = Size + list.size();
                insertDataCompat(list, result, requestCode, params);
                onRefreshComplete();
                break;
        }
        // Runs after every request code has been handled.
        dismissProgressDialog();
    }
}
