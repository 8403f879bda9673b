/*
 * Lists package tickets at slot 1 of the RecommandActivity pager, between HotelListFrag at 0 and
 * SingleListFrag at 2. Rows reuse the hotel item layout with pt_price, an image sized to the
 * screen, pt_name and no tags. As in the hotel list, data from setSeasonMap is kept until
 * initEvent builds the adapter, and each of the two calls sets the empty placeholder once the view
 * exists. A row tap opens SeasonTicketDetailsActivity for the row's biz_pt_id.
 */
package com.solmeza.flyinghorse.v3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.SeasonTicketDetailsActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.MyNiceImageView;
import com.solmeza.flyinghorse.v3.activity.RecommandActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeasonListFrag extends UltimateFragment implements UltimateRecycleAdapter.OnItemClickListener {
    private MaxRecyclerView recySeason;
    private LinearLayout linNull;
    /**
     * Starts empty so initEvent has a list to bind before any data arrives.
     */
    List<Map<String, Object>> seasonMap = new ArrayList<>();
    /**
     * Null until initEvent, which is why setSeasonMap tests it.
     */
    SeasonAdapter seasonAdapter = null;

    /**
     * The reply may come before the pager has built this page: the list is then kept and
     * initEvent shows it.
     */
    public void setSeasonMap(List<Map<String, Object>> seasonMap) {
        this.seasonMap = seasonMap;
        if (null != linNull) {
            linNull.setVisibility(seasonMap == null || seasonMap.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (null != seasonAdapter) seasonAdapter.insertAll(this.seasonMap, true);
    }

    @Override
    protected int setContentView() {
        ((RecommandActivity) getActivity()).vp.setObjectForPosition(getRootView(), 1);
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView() {
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        recySeason = (MaxRecyclerView) findViewById(R.id.recy_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recySeason.setLayoutManager(manager);
        // The list starts no nested scrolls itself, so an enclosing scrolling parent takes the
        // gesture.
        recySeason.setNestedScrollingEnabled(false);
        recySeason.setHasFixedSize(true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        seasonAdapter = new SeasonAdapter(getActivity(), seasonMap, R.layout.item_recommend_hotel);
        seasonAdapter.setOnItemClickListener(this);
        recySeason.setAdapter(seasonAdapter);
        // Set here too, since setSeasonMap skips the placeholder while linNull is not yet found.
        linNull.setVisibility(seasonMap == null || seasonMap.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int mPosition, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Only the row tap opens details, because this adapter sets no button listener.
        SeasonTicketDetailsActivity.actionStart(getActivity(), "套票详情", map.get("biz_pt_id").toString(),
                "", "", "", "", "file:///android_asset/package_detail.html");
    }

    public class SeasonAdapter extends UltimateRecycleAdapter {

        public SeasonAdapter(Context context, List listSource, int layoutId) {
            super(context, listSource, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.hotel_price, map.get("pt_price"));
            MyNiceImageView img = (MyNiceImageView) holder.getView(R.id.img);
            // image spans the screen width minus 30dp, with a 5:2 aspect ratio
            int width = (int) ScreenInfo.dip2Px(ScreenInfo.px2Dip(ScreenInfo.getWidth()) - 30);
            // Width 990 gives 990 / 5 * 2 = 396, because the division truncates before the
            // multiply.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width / 5 * 2);
            img.setLayoutParams(params);
            ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("pt_image").toString(), img);
            holder.setText(R.id.hotel_name, map.get("pt_name"));
            // This adapter adds no tags, so the shared layout's horizontal_scroller is hidden on
            // every row.
            holder.getView(R.id.horizontal_scroller).setVisibility(View.GONE);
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
