/*
 * Shows hotels as a vertical list, one row per map with a price, an image sized to the screen, a
 * name and tag chips built while binding. Data comes in through setHotelMap and is kept in
 * hotelMap, so it can arrive before or after initEvent builds the adapter; whichever of the two
 * runs second puts the list on screen and sets the empty placeholder. The page registers itself at
 * slot 0 of the host RecommandActivity pager, and a row tap routes by the row's supplier_scene_id.
 */
package com.solmeza.flyinghorse.v3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.MyNiceImageView;
import com.solmeza.flyinghorse.v3.activity.RecommandActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotelListFrag extends UltimateFragment implements UltimateRecycleAdapter.OnItemClickListener {
    private MaxRecyclerView recyHotel;
    private LinearLayout linNull;
    /**
     * Starts as an empty list so initEvent has a source to bind when no data has come yet.
     */
    List<Map<String, Object>> hotelMap = new ArrayList<>();
    /**
     * Null until initEvent runs, which is why setHotelMap tests it.
     */
    HotelAdapter hotelAdapter = null;

    /**
     * Replaces the list and toggles the empty placeholder. The reply may come before the pager
     * has built this page: the list is then kept and initEvent shows it.
     */
    public void setHotelMap(List<Map<String, Object>> hotelMap){
        this.hotelMap = hotelMap;
        if (null != linNull) {
            linNull.setVisibility(hotelMap == null || hotelMap.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (null != hotelAdapter) hotelAdapter.insertAll(this.hotelMap, true);
    }

    @Override
    protected int setContentView() {
        ((RecommandActivity)getActivity()).vp.setObjectForPosition(getRootView(), 0);
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView() {
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        recyHotel = (MaxRecyclerView) findViewById(R.id.recy_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyHotel.setLayoutManager(manager);
        // The list starts no nested scrolls itself, so an enclosing scrolling parent takes the
        // gesture.
        recyHotel.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter changes do not change its own size, so item updates skip
        // relaying out the list itself.
        recyHotel.setHasFixedSize(true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        hotelAdapter = new HotelAdapter(getActivity(), hotelMap, R.layout.item_recommend_hotel);
        hotelAdapter.setOnItemClickListener(this);
        recyHotel.setAdapter(hotelAdapter);
        // Checked again here because setHotelMap skips the placeholder while linNull has not been
        // found yet.
        linNull.setVisibility(hotelMap == null || hotelMap.isEmpty() ? View.VISIBLE : View.GONE);
     }

    public class HotelAdapter extends UltimateRecycleAdapter {

        public HotelAdapter(Context context, List listSource, int layoutId) {
            super(context, listSource, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            // show_hotel_img is dereferenced with toString below, so a row map without that key
            // throws while binding.
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.hotel_price, map.get("ticket_sale_price"));
            MyNiceImageView img = (MyNiceImageView) holder.getView(R.id.img);
            // image spans the screen width minus 30dp, with a 5:2 aspect ratio
            int width = (int) ScreenInfo.dip2Px(ScreenInfo.px2Dip(ScreenInfo.getWidth()) - 30);
            // Height is width / 5 * 2 in integer math, so the division truncates first: width 990
            // gives 198 * 2 = 396, and width 1001 gives 200 * 2 = 400.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width / 5 * 2);
            img.setLayoutParams(params);
            ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("show_hotel_img").toString(), (MyNiceImageView) holder.getView(R.id.img));
            holder.setText(R.id.hotel_name, map.get("scene_name"));
            // Each scene_tag entry, as turned into strings by JsonFormat.formatArray, becomes one
            // chip, in list order.
            List<String> tagList = JsonFormat.formatArray(map.get("scene_tag"));
            LinearLayout linearLayout = (LinearLayout) holder.findViewByIdEfficient(R.id.lin_tag);
            // Holders are recycled, so chips from the row bound here before must be cleared;
            // without this they would pile up under this row's tags.
            linearLayout.removeAllViews();
            for (String tag : tagList) {
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(tag);
                // COMPLEX_UNIT_PX makes the value from compatTextSize(25) apply as raw pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(25));
                textView.setBackgroundResource(R.drawable.bg_corner_15_stroke_gold);
                textView.setTextColor(getColor(R.color.c_53ccde));
                int verticalPaddingValue = (int)ScreenInfo.px2Dip(40);
                int horizontalPaddingValue = (int)ScreenInfo.px2Dip(80);
                // Horizontal padding is built from 80 and vertical padding from 40 through the
                // same px2Dip call, and a right margin built from 40 sets the gap between chips.
                textView.setPadding(horizontalPaddingValue, verticalPaddingValue, horizontalPaddingValue, verticalPaddingValue);
                layoutParams.setMargins(0, 0, (int)ScreenInfo.px2Dip(40), 0);
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
            }
        }
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int mPosition, long id, int type) {
        Map<String, Object> map = (Map<String, Object>)data;
        // The clicked row's map comes back as data; its supplier_scene_id is appended as the query
        // value of the HotelListVC route.
        ArouterUriKey.Go("FeiMa://push/HotelListVC?supplier_scene_id=" + map.get("supplier_scene_id").toString());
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
