/*
 * Lists package tickets at slot 1 of the RecommandHotelActivity pager, one row per map showing
 * pt_limit in the price field, pt_image, pt_name and a divider. setSeasonMap replaces seasonMap
 * and passes it to the adapter built in initEvent, so it has to come after initEvent. A row tap or
 * the buy button opens SeasonTicketDetailsActivity for the row's biz_pt_id with a bundled package
 * detail page.
 */
package com.solmeza.flyinghorse.v3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.SeasonTicketDetailsActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.MyNiceImageView;
import com.solmeza.flyinghorse.v3.activity.RecommandHotelActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotelSeasonListFrag extends UltimateFragment implements UltimateRecycleAdapter.OnItemClickListener {
    private MaxRecyclerView recySeason;
    private LinearLayout linNull;
    /**
     * Starts empty so initEvent has a list to bind when no data has come yet.
     */
    List<Map<String, Object>> seasonMap = new ArrayList<>();
    SeasonAdapter seasonAdapter = null;

    public void setSeasonMap(List<Map<String, Object>> seasonMap) {
        this.seasonMap = seasonMap;
        if (null != linNull) {
            linNull.setVisibility(seasonMap == null || seasonMap.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Requires initEvent to have run first; the adapter is null until then.
        seasonAdapter.insertAll(this.seasonMap, true);
    }

    @Override
    protected int setContentView() {
        ((RecommandHotelActivity) getActivity()).vp.setObjectForPosition(getRootView(), 1);
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView() {
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        recySeason = (MaxRecyclerView) findViewById(R.id.recy_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recySeason.setLayoutManager(manager);
        recySeason.setNestedScrollingEnabled(false);
        recySeason.setHasFixedSize(true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
           seasonAdapter = new SeasonAdapter(getActivity(), seasonMap, R.layout.item_recommend_hotel_list);
        seasonAdapter.setOnItemClickListener(this);
        recySeason.setAdapter(seasonAdapter);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int mPosition, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Only biz_pt_id and the asset URL carry row data; the other detail arguments are empty
        // strings.
        SeasonTicketDetailsActivity.actionStart(getActivity(), "套票详情", map.get("biz_pt_id").toString(), "", "",
                "", "", "file:///android_asset/package_detail.html");
    }

    public class SeasonAdapter extends UltimateRecycleAdapter {

        public SeasonAdapter(Context context, List listSource, int layoutId) {
            super(context, listSource, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            // The price field shows pt_limit, in the same item layout the room list uses.
            holder.setText(R.id.scene_price, map.get("pt_limit"));
            ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("pt_image").toString(), (MyNiceImageView) holder.getView(R.id.img));
            holder.setText(R.id.ticket_name, map.get("pt_name"));
            // Hides only the last row's divider and keeps its space; position is compared with the
            // fragment's seasonMap, the same list the adapter was given.
            holder.setVisibility(R.id.decoration_line, position == seasonMap.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Same target and arguments as the row tap.
            holder.setOnClickListener(R.id.iv_buy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeasonTicketDetailsActivity.actionStart(getActivity(), "套票详情", map.get("biz_pt_id").toString(), "", "", "", "", "file:///android_asset/package_detail.html");
                }
            });
        }

    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

}
