/*
 * Lists single-venue tickets at slot 2 of the RecommandActivity pager, one row per map with a
 * price, an image, a name, tag chips and a buy button. setSingleMap stores the list and passes it
 * to the adapter once initEvent has built it; data that comes earlier waits in singleMap for
 * initEvent. The row tap and the buy button both route to HomeMuseumVC through ArouterUriKey.Go,
 * with the row's supplier_scene_id as the key.
 */
package com.solmeza.flyinghorse.v3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class SingleListFrag extends UltimateFragment implements UltimateRecycleAdapter.OnItemClickListener {
    private MaxRecyclerView recySingle;
    private LinearLayout linNull;
    /**
     * Starts empty so initEvent has a list to bind before data arrives; setSingleMap may replace
     * it with null, and initEvent then shows the placeholder.
     */
    List<Map<String, Object>> singleMap = new ArrayList<>();
    /**
     * Null until initEvent, which is why setSingleMap tests it before calling insertAll.
     */
    SingleAdapter singleAdapter = null;

    /**
     * The reply may come before the pager has built this page: the list is then kept and
     * initEvent shows it.
     */
    public void setSingleMap(List<Map<String, Object>> singleMap) {
        this.singleMap = singleMap;
        if (null != linNull) {
            linNull.setVisibility(singleMap == null || singleMap.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (null != singleAdapter) singleAdapter.insertAll(this.singleMap, true);
    }

    @Override
    protected int setContentView() {
        ((RecommandActivity) getActivity()).vp.setObjectForPosition(getRootView(), 2);
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView() {
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        recySingle = (MaxRecyclerView) findViewById(R.id.recy_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recySingle.setLayoutManager(manager);
        // The list starts no nested scrolls itself, so an enclosing scrolling parent takes the
        // gesture.
        recySingle.setNestedScrollingEnabled(false);
        recySingle.setHasFixedSize(true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        singleAdapter = new SingleAdapter(getActivity(), singleMap, R.layout.item_recommend_single);
        singleAdapter.setOnItemClickListener(this);
        recySingle.setAdapter(singleAdapter);
        // Set again here because setSingleMap cannot reach linNull before initView has found it.
        linNull.setVisibility(singleMap == null || singleMap.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int mPosition, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // supplier_scene_id is appended unchanged as the key query value, so the route ends with
        // that id's text.
        ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key=" + map.get("supplier_scene_id").toString());
    }

    public class SingleAdapter extends UltimateRecycleAdapter {

        public SingleAdapter(Context context, List listSource, int layoutId) {
            super(context, listSource, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.scene_price, map.get("ticket_sale_price"));
            // show_list_img is dereferenced with toString, so a row map without that key throws
            // while binding.
            ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("show_list_img").toString(), (MyNiceImageView) holder.getView(R.id.img));
            holder.setText(R.id.scene_name, map.get("scene_name"));
            // Each scene_tag entry, as turned into strings by JsonFormat.formatArray, becomes one
            // chip, in order.
            List<String> tagList = JsonFormat.formatArray(map.get("scene_tag"));
            LinearLayout linearLayout = (LinearLayout) holder.findViewByIdEfficient(R.id.lin_tag);
            // Recycled holders still hold the previous row's chips, so clearing them first leaves
            // only this row's tags.
            linearLayout.removeAllViews();
            for (String ticketTag : tagList) {
                TextView textView = new TextView(getActivity());
                // Chips here fill the tag row's height, where the hotel list's chips wrap their
                // content, and their vertical padding is built from 30 instead of 40.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(ticketTag);
                // COMPLEX_UNIT_PX makes the compatTextSize(25) result apply as raw pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(25));
                textView.setBackgroundResource(R.drawable.bg_corner_15_stroke_gold);
                textView.setTextColor(getColor(R.color.c_53ccde));
                int verticalPaddingValue = (int)ScreenInfo.px2Dip(30);
                int horizontalPaddingValue = (int)ScreenInfo.px2Dip(80);
                textView.setPadding(horizontalPaddingValue, verticalPaddingValue, horizontalPaddingValue, verticalPaddingValue);
                // Only a right margin is set, so chips run left to right with a gap after each
                // one, the last included.
                layoutParams.setMargins(0, 0, (int)ScreenInfo.px2Dip(40), 0);
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
            }
            // Same route as the row tap; the listener captures this row's map.
            holder.setOnClickListener(R.id.single_buy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key=" + map.get("supplier_scene_id").toString());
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
