/*
 * Lists the signed-in member's own posts by reusing the ShareListFrag list machinery. openUrl
 * requests /tweet/mine with the session id as token, and convertItem binds each returned item into
 * an item_travel_share_mine row. Each row shows the avatar, nickname, text and time, plus an image
 * grid whose taps open DisplayImageActivity at the tapped image. The delete link hands the post id
 * and the row's current position to dialog id 1.
 */
package com.solmeza.flyinghorse.v3.person;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.travels.fragment.ShareListFrag;

import java.util.Map;

public class MyShareFrag extends ShareListFrag {
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("我的动态");
        setFlexRightTextColor(getColor(R.color.c_333333));
        setFlexRightText(getString(R.string.text_ic_travels_note_add));
        setLinViewVisible(View.GONE);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Shows the progress dialog before sending, then calls the inherited openUrl overload with
        // request code 0, the session id as the token parameter, 1 and an empty extra array.
        openUrl(Cons.URL.BASE + "/tweet/mine", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1, new Object[0]);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_share_mine;
    }

    @Override
    public void convertItem(Object object, final UltimateRecycleHolder holder, int position) {
        // Row 0 gets a 10dp top margin, converted to pixels for the layout params. Other rows reset
        // it to zero because holders are reused.
        if (position == 0) {
            LinearLayout linear=(LinearLayout) holder.getView(R.id.lin_share);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) linear.getLayoutParams();
            params.topMargin = (int)ScreenInfo.dip2Px(10);
            linear.setLayoutParams(params);
        } else {
            LinearLayout linear=(LinearLayout) holder.getView(R.id.lin_share);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) linear.getLayoutParams();
            if (params.topMargin != 0) {
                params.topMargin = 0;
                linear.setLayoutParams(params);
            }
        }
        // Each list item is treated as a map of field name to value, read key by key below.
        final Map<String, Object> map = (Map<String, Object>) object;
        // Glide loads the avatar URL and falls back to icon_head when loading fails.
        Glide.with(getContext()).load(map.get("member_profile_image").toString()).error(getResources().getDrawable(R.drawable.icon_head)).into((ImageView) holder.getView(R.id.iv_portrait));
        // An empty nickname shows a fixed anonymous label instead; the non-empty branch passes the
        // map value itself rather than its string.
        if(map.get("member_nickname").toString().equals("")){
            holder.setText(R.id.tv_nickname, "匿名用户");
        }else{
            holder.setText(R.id.tv_nickname, map.get("member_nickname"));
        }
        holder.setText(R.id.tv_content, map.get("text").toString());
        holder.setText(R.id.tv_time, map.get("create_time").toString());

        // The grid is shown only when images is non-empty by UltimateUtils.isEmpty; otherwise it
        // is set GONE so a reused holder does not keep the previous post's grid.
        if (!((UltimateUtils.isEmpty(map.get("images"))))) {
            GridView gridView = (GridView) holder.getView(R.id.gv);
            // A new ImageAdapter is built on every bind from the parsed images array, so the grid
            // always matches this row.
            gridView.setAdapter(new ImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview_nice));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Opens the viewer with the adapter's whole image list, the "data_list" type,
                    // the HTTP load type as its ordinal and the tapped index, so tapping the third
                    // thumbnail starts the viewer at position 2.
                    startActivity(DisplayImageActivity.class,
                            new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((ImageAdapter) adapterView.getAdapter()).getDatum(),
                                    "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position},
                            false
                    );
                }
            });
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }
        // The id and holder.getLayoutPosition() are read at click time, not bind time, and go to
        // dialog id 1 in a Bundle.
        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("travel_tweet_id", map.get("travel_tweet_id").toString());
                bundle.putInt("position", holder.getLayoutPosition());
                showDialog(1, bundle, null);
            }
        });
    }
}
