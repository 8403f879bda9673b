/*
 * Lists hotel rooms at slot 0 of the host RecommandHotelActivity pager, one row per map with a
 * price whose text size depends on its length, an image, a name and a divider. setRoomMap replaces
 * roomMap and hands it to the adapter, which exists only after initEvent, so the data has to come
 * after that. A tap on the row or on its buy button opens TicketDetailsWebActivity for that room
 * with a bundled hotel detail page.
 */
package com.solmeza.flyinghorse.v3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.TicketDetailsWebActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.MyNiceImageView;
import com.solmeza.flyinghorse.v3.activity.RecommandHotelActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotelRoomListFrag extends UltimateFragment implements UltimateRecycleAdapter.OnItemClickListener {
    private MaxRecyclerView recyRoom;
    private LinearLayout linNull;
    List<Map<String, Object>> roomMap = new ArrayList<>();
    RoomAdapter roomAdapter = null;
    String lName = "";

    public void setRoomMap(List<Map<String, Object>> roomMap) {
        this.roomMap = roomMap;
        if (null != linNull) {
            linNull.setVisibility(roomMap == null || roomMap.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Requires initEvent to have run first, since the adapter is created there.
        roomAdapter.insertAll(this.roomMap, true);
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    @Override
    protected int setContentView() {
        ((RecommandHotelActivity) getActivity()).vp.setObjectForPosition(getRootView(), 0);
        return R.layout.frag_recommend;
    }

    @Override
    protected void initView() {
        linNull = (LinearLayout) findViewById(R.id.lin_null);
        recyRoom = (MaxRecyclerView) findViewById(R.id.recy_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyRoom.setLayoutManager(manager);
        // The list starts no nested scrolls itself, so an enclosing scrolling parent takes the
        // gesture.
        recyRoom.setNestedScrollingEnabled(false);
        recyRoom.setHasFixedSize(true);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        roomAdapter = new RoomAdapter(getActivity(), roomMap, R.layout.item_recommend_hotel_list);
        roomAdapter.setOnItemClickListener(this);
        recyRoom.setAdapter(roomAdapter);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v, int mPosition, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Passes a fixed title, the room's supplier_ticket_id, ticket_name and ticket_sale_price
        // as strings, two empty strings and the asset URL; each map value is dereferenced with
        // toString, so a missing key throws.
        TicketDetailsWebActivity.actionStart(getActivity(), "酒店详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(),
                map.get("ticket_sale_price").toString(), "", "", "file:///android_asset/hotel_detail.html");
    }

    public class RoomAdapter extends UltimateRecycleAdapter {

        public RoomAdapter(Context context, List listSource, int layoutId) {
            super(context, listSource, layoutId);
        }

        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            // Longer prices get smaller text: 5 or more characters use sp2px(10), exactly 4 use
            // 13, and fewer use 14. The decimal point counts, so "99.5" gets the 13 size and
            // "12880" gets 10.
            if (map.get("ticket_sale_price").toString().length() >= 5) {
                holder.setTextSize(R.id.scene_price, ScreenInfo.sp2px(10));
            } else {
                if (map.get("ticket_sale_price").toString().length() == 4) {
                    holder.setTextSize(R.id.scene_price, ScreenInfo.sp2px(13));
                } else {
                    holder.setTextSize(R.id.scene_price, ScreenInfo.sp2px(14));
                }
            }
            holder.setText(R.id.scene_price, map.get("ticket_sale_price"));
            ImageUtils.showUrlImage(getApplicationContext(), "6", map.get("ticket_image").toString(), (MyNiceImageView) holder.getView(R.id.img));
            holder.setText(R.id.ticket_name, map.get("ticket_name"));
            // Only the last row hides its divider, and INVISIBLE keeps the line's space; with 3
            // rooms, only position 2 hides it. This reads roomMap, the list setRoomMap also gave
            // the adapter.
            holder.setVisibility(R.id.decoration_line, position == roomMap.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // The buy button starts the same detail screen with the same arguments as the row tap,
            // so both calls need the same edits.
            holder.setOnClickListener(R.id.iv_buy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TicketDetailsWebActivity.actionStart(getActivity(), "酒店详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(),
                            map.get("ticket_sale_price").toString(), "", "", "file:///android_asset/hotel_detail.html");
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
