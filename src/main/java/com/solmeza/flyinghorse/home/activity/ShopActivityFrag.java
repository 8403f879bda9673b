/*
 * Lists package offers from the server and opens a detail page for a date the user picks. openUrl
 * posts the session token and channel_pot_id "1" to /diy/index. onConnComplete takes the "list"
 * array, keeps seven fields per entry, inserts them through the base adapter and stops the refresh
 * and progress indicators. convertItem binds each row's name, date range and image. Tapping a row
 * opens a time picker, and the chosen date, with the day count from TimeToDate.differentDays
 * against the entry's pt_etime, goes to TicketDetailsWebActivity.actionStart with a local asset
 * page.
 */
package com.solmeza.flyinghorse.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.TicketDetailsWebActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.Date;
import java.util.Map;

public class ShopActivityFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {


    @Override
    public int getItemViewRes() {
        return R.layout.item_activity;
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("自选套票");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        removeCurrentItemDecoration();
        // An ARGB value: fully opaque light grey behind the list.
        setListBackgroundColor(0xfff0f0f0);
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Request code 1 is passed back to onConnComplete, which hands it on to insertDataCompat.
        openUrl(Cons.URL.BASE + "/diy/index", 1, new RequestParams(new String[]{"token", "channel_pot_id"},
                new String[]{getSessId(), "1"}), 1);
    }

    @Override
    public void onConnComplete(String response, int requestCode, Object[] arrayParams) {
        // Each entry keeps only pt_name, pt_image, pt_stime, pt_etime, pt_limit, pt_discount and
        // biz_pt_id; convertItem and the click handler read their values from these keys.
        insertDataCompat(JsonFormat.formatArray(JsonFormat.formatJson(response, new String[]{"page", "list"}).get("list"),
                new String[]{"pt_name", "pt_image", "pt_stime", "pt_etime", "pt_limit", "pt_discount", "biz_pt_id"}), response, requestCode, arrayParams);
        // Stops both the pull-to-refresh spinner and the dialog from openUrl after each response.
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object value, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) value;
        holder.setText(R.id.tv_name, map.get("pt_name"));
        // Start and end come as "yyyy-MM-dd HH:mm:ss" and are cut to "yyyy-MM-dd", so the row
        // shows the two dates joined by "~".
        holder.setText(R.id.tv_time, "活动时间：" + TimeToDate.getDateStrToDateStr(map.get("pt_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "~" + TimeToDate.getDateStrToDateStr(map.get("pt_etime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("pt_image").toString(), (ImageView) holder.getView(R.id.img));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends the same request again.
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(final Object data, View view, int position, long id, int viewType) {
        new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is formatted as "yyyy-MM-dd" and sent to the detail page as its
                // date.
                String time = DateFormat.formatDate(date.getTime(), "yyyy-MM-dd");
                // The entry's pt_etime is parsed with "yyyy-MM-dd" and compared with the chosen
                // date. The resulting day count t is sent on as a string.
                int t = TimeToDate.differentDays(date, TimeToDate.getStringToDate(((Map<String, Object>) data).get("pt_etime").toString(), "yyyy-MM-dd"));
                TicketDetailsWebActivity.actionStart(getActivity(), "活动详情", ((Map<String, Object>) data).get("biz_pt_id").toString(), ((Map<String, Object>) data).get("pt_name").toString(), ((Map<String, Object>) data).get("pt_limit").toString(), t + "", time, "file:///android_asset/activity_detail.html");
            }
        }, "", ((Map<String, Object>) data).get("pt_etime").toString()).build().show(view);

    }
}
