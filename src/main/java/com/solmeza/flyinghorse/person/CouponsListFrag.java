/*
 * Pages through the user's coupons for one status, which is taken from the "status" argument.
 * openUrl and onRefresh load the first page with isFirst set. loadMore asks for the page in mPage
 * only while the inherited Total is larger than Size. onConnComplete stores the next page and the
 * total, counts the rows into Size, and hands the list to the adapter. convertItem draws each row:
 * the status argument picks the background and the time line, and a per-row is_show flag expands
 * or collapses the rule text.
 */
package com.solmeza.flyinghorse.person;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: {@link CouponsListFrag}
 * @Description: 优惠券列表
 */
public class CouponsListFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Next page to request, as text: a reply reporting page 2 stores "3".
     */
    public String mPage;
    /**
     * True for a fresh load, so the next reply resets Size; false for a later page, so its rows
     * are added to Size.
     */
    public boolean isFirst=false;

    @Override
    public View setCustomContentView() {
        LinearLayout linearLayout=new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View view=new View(getActivity());
        // A 10dp strip is placed above the list.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10)));
        view.setBackgroundColor(Color.parseColor("#f1f1f1"));
        linearLayout.addView(view);


        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 lets the list fill the height left below the strip.
        view1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        linearLayout.addView(view1);
        return linearLayout;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setListBackgroundColor(-921103);
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
        // The default divider is swapped for one 4dp high.
        removeCurrentItemDecoration();
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(4), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] obj) {
        Map<String,Object> map= JsonFormat.formatJson(result,new String[]{"page","list","total"});
        // The page field must be numeric; its value plus one becomes the next page to request.
        mPage=String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
        Total = Integer.parseInt(map.get("total").toString());
        List<Map<String,Object>> list=JsonFormat.formatArray(map.get("list"),new String[]{"rule_img_color", "rule_content", "voucher_type_name", "voucher_price", "voucher_type", "voucher_no", "voucher_name", "voucher_stime", "voucher_etime", "use_time", "order_id", "rule_price"});
        for(int i=0;i<list.size();i++){
            // The server sends no is_show, so every row starts collapsed with "0".
            list.get(i).put("is_show", "0");
        }
        // Example: with Total 25, a first page of 10 rows sets Size to 10 and a further page of 10
        // raises it to 20. loadMore still fetches while 25 > 20, and stops once Size reaches 25.
        if(!isFirst){
            Size+=list.size();
        }else{
            Size=list.size();
        }
        insertDataCompat(list, result, requestCode, obj);
        dismissProgressDialog();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_coupon;
    }

    @Override
    public void convertItem(Object weavingPanda, UltimateRecycleHolder holder, final int position) {
        final Map<String,Object> map = (Map<String,Object>)weavingPanda;
        // A missing voucher_type keeps 1; type 2 takes the discount drawable and text, and any
        // other value is drawn like type 1.
        int type = 1;
        if (map.get("voucher_type") != null) {
            type = Integer.parseInt(map.get("voucher_type").toString());
        }
        // The "status" argument must be present; "3" uses coupon_expired, "2" uses coupon_used,
        // and other values fall back to the type's drawable.
        if (getArguments().get("status").toString().equals("3")) {
            holder.setBackgroundDrawable(R.id.rel_desc, getResources().getDrawable(R.drawable.coupon_expired));
        } else if (getArguments().get("status").toString().equals("2")) {
            holder.setBackgroundDrawable(R.id.rel_desc, getResources().getDrawable(R.drawable.coupon_used));
        } else {
            holder.setBackgroundDrawable(R.id.rel_desc, getResources().getDrawable(1 == type ? R.drawable.coupon_dpl : 2 == type ? R.drawable.coupon_dis : R.drawable.coupon_dpl));
        }
        holder.setText(R.id.text1, getResources().getString(1 == type ? R.string.text_rmb : 2 == type ? R.string.text_discount : R.string.text_rmb));
        holder.setText(R.id.tv_ticket_name, map.get("voucher_name"));
        holder.setText(R.id.tv_price, map.get("voucher_price"));
        // Unlike the fields around it, rule_price goes through toString, so each row must carry
        // it.
        holder.setText(R.id.tv_how_much_less, map.get("rule_price").toString());
        // Status "1" shows start ~ end, "2" the use time, and "3" the end time, all as yyyy-MM-dd;
        // any other status sets no time text.
        if (getArguments().get("status").toString().equals("1")) {
            holder.setText(R.id.tv_time, TimeToDate.getDateStrToDateStr(map.get("voucher_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " ~ " + TimeToDate.getDateStrToDateStr(map.get("voucher_etime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        } else if (getArguments().get("status").toString().equals("2")) {
            holder.setText(R.id.tv_time, "使用时间:" + TimeToDate.getDateStrToDateStr(map.get("use_time").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        } else if (getArguments().get("status").toString().equals("3")) {
            holder.setText(R.id.tv_time, "过期时间:" + TimeToDate.getDateStrToDateStr(map.get("voucher_etime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }

        holder.setText(R.id.tv_content, map.get("rule_content"));
        // "0" shows the down label and hides the rule text; "1" shows the up label and the text.
        holder.setText(R.id.ictv, getResources().getString(map.get("is_show").equals("0") ? R.string.text_service_down : R.string.text_service_up));
        holder.setVisibility(R.id.tv_content, map.get("is_show").equals("0") ? View.GONE : View.VISIBLE);
        holder.setOnClickListener(R.id.rel_detail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip changes the row's own map and rebinds that row, so convertItem runs
                // again and redraws both the label and the text.
                map.put("is_show", map.get("is_show").equals("0") ? "1" : "0");
                getAdapter().notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onRecycleItemClickListener(Object weavingPanda, View view, int i, long l, int eventFlag) {

    }

    @Override
    public void loadMore(int i, int i2) {
        showOnLoadMore();
        // Without further rows, only the load-more footer is finished and no request is sent.
        if(Total>Size){
            isFirst=false;
            // Later pages send the same status as status_type, plus the stored mPage.
            openUrl(Cons.URL.BASE + "/voucher/index", new RequestParams(new String[]{"token","status_type","page"}, new String[]{getSessId(),getArguments().get("status").toString(),mPage}), 1);
        }else{
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void openUrl() {
        // Set before the request, so the reply replaces Size instead of adding to it.
        isFirst=true;
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/voucher/index", new RequestParams(new String[]{"token","status_type"}, new String[]{getSessId(),getArguments().get("status").toString()}), 1);
    }
}
