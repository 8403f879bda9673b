/*
 * Shows a paged feed of posts with pull-to-refresh, load-more and per-item delete, all on one list
 * adapter. Refresh requests the first page and resets the loaded count Size. Each reply updates
 * the next page number mPage, the server's Total and Size, and load-more asks for mPage only while
 * Total exceeds Size. Delete goes through a confirm dialog that carries the post id and list
 * position, and the delete reply (flag 2) uses that position to remove the row. Returning from the
 * compose screen clears the list and refreshes it.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import java.util.List;
import java.util.Map;

public class DynamicFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener
        , UltimateRecycleAdapter.OnItemClickListener, ParamAlertDialog.OnParamAlertClickListener {

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("精彩动态");
        setFlexRightTextColor(getColor(R.color.c_333333));
        setFlexRightText(getString(R.string.text_ic_travels_note_add));
    }

    @Override
    public void onRightClickListener() {
        // An empty session id, or the literal "null", is treated as logged out and sends the user
        // to the main entry instead of the compose screen.
        if (getSessId().equals("") || getSessId().equals("null")) {
            startMainEntryAct();
        } else {
            startFragmentForResult(new ApplyDynamicFrag(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, whatever its codes, empties the list and reloads it from the first page, so
        // a new post shows up.
        clearData();
        getAdapter().notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setListBackgroundColor(0xfff1f1f1);
        // Swaps the default divider for a 2dp one in the same colour as the list background.
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(2), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        Size = 0; // the first page replaces the list, so the loaded count starts again
        openUrl(Cons.URL.BASE + "/tweet/index", 0, new RequestParams(new String[]{"token"},
                new String[]{getSessId()}), 1);
    }

    private String mPage;

    @Override
    public void onConnComplete(String result, int flag, Object[] c_payload) {
        // Flag 1 is a feed page, from refresh or load-more; flag 2 is a delete reply.
        if (flag != 2) {
            Map<String, Object> fHotel = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
            // The next page to ask for is the returned page plus one: page "1" makes mPage "2".
            mPage = String.valueOf(Integer.valueOf(fHotel.get("page").toString()) + 1);
            List<Map<String, Object>> fHotelArray = JsonFormat.formatArray(fHotel.get("list"),
                    new String[]{"is_delete", "travel_tweet_id", "member_nickname", "images", "user_id", "content", "member_profile_image", "text", "create_time"});
            Total = Integer.valueOf(fHotel.get("total").toString());
            // Size adds up the rows loaded so far. For example, with total 25 and 10 rows per
            // page, three pages bring Size to 25 and load-more stops.
            Size = Size + fHotelArray.size();
            insertDataCompat(fHotelArray, result, flag, c_payload);
            onRefreshComplete();
        } else {
            // c_payload[0] is the list position passed along from OnParamAlertClick, so the row
            // tapped for delete is the one removed.
            itemRemove(Integer.valueOf(c_payload[0].toString()));
            getAdapter().notifyDataSetChanged();
            toast("删除成功");
        }
        dismissProgressDialog();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_digest_house;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> data = (Map<String, Object>) item;
        // Loads the avatar, falling back to the default head icon if loading fails.
        Glide.with(getContext()).load(data.get("member_profile_image").toString()).error(getResources().getDrawable(R.drawable.icon_head)).into((ImageView) holder.getView(R.id.iv_portrait));

        // An empty nickname is shown as an anonymous-user label.
        if (data.get("member_nickname").toString().equals("")) {
            holder.setText(R.id.tv_nickname, "匿名用户");
        } else {
            holder.setText(R.id.tv_nickname, data.get("member_nickname"));
        }
        holder.setText(R.id.tv_content, data.get("text").toString());
        holder.setText(R.id.tv_time, data.get("create_time").toString());
        // Each row gets its own grid adapter built from that post's images. The grid is hidden
        // when the post has no images.
        if (!UltimateUtils.isEmpty(data.get("images"))) {
            GridView gv = (GridView) holder.getView(R.id.gv);
            gv.setAdapter(new ImageAdapter(getActivity(), JsonFormat.formatArray(data.get("images")), R.layout.lay_simple_imageview));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the image viewer with the whole image list of this post and the tapped
                    // position, loading over HTTP.
                    startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                            new Object[]{((DynamicFrag.ImageAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            holder.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.gv, View.GONE);
        }

        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog carries the post id as tag and the row's layout position as flag,
                // which OnParamAlertClick forwards to the delete request.
                showDialog(1, new ParamAlertDialog(getActivity())
                        .setMessage("确定删除此信息")
                        .setTag(data.get("travel_tweet_id").toString())
                        .setFlag(holder.getLayoutPosition())
                        .setOnParamAlertClickListener(DynamicFrag.this));
            }
        });
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/tweet/index", new RequestParams(new String[]{"token", "page"},
                    new String[]{getSessId(), mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int flag) {

        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id", "travel_tweet_id"});
        bundle.putStringArray("values", new String[]{getSessId(), ((Map<String, Object>) item).get("travel_tweet_id").toString()});

    }

    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {
        // The dialog flag is passed as the request payload, so onConnComplete can find the row to
        // remove.
        openUrl(Cons.URL.BASE + "/tweet/delete"
                , new RequestParams(new String[]{"token", "travel_tweet_id"}, new String[]{getSessId(), tag.toString()}), 2, flag);
    }

    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List data, int res) {
            super(context, data, res);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            ImageView imageView = (ImageView) holder.getContentView();
            // With several images each cell is a fixed square scaled to the screen. A lone image
            // wraps its content with bounds adjusted, within minimum sizes.
            if (getCount() > 1) {
                imageView.setAdjustViewBounds(false);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) (270 * mScreenScale), (int) (270 * mScreenScale)));
            } else {
                imageView.setAdjustViewBounds(true);// 设置边界对齐
                imageView.setMinimumHeight((int) (200 * mScreenScale));
                imageView.setMinimumWidth((int) (100 * mScreenScale));
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Loads the image over HTTP at the 300 thumbnail size.
            holder.setImageViewByAddress(item, imageView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }
}
