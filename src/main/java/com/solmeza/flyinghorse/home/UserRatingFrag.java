/*
 * Shows a paged list of user reviews for the scene whose id arrives in the fragment arguments.
 * Each row shows nickname, avatar, time, star score, text and an optional image grid. openUrl
 * fetches the first page. onConnComplete parses list, page and total, keeps the next page number
 * in mPage, and either replaces or appends rows depending on isFirst. loadMore asks for mPage
 * while Total exceeds the running Size count, and otherwise ends the load-more state.
 * Pull-to-refresh repeats the first-page request.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.MyNiceImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserRatingFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener, OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    private RatingBar ratingBar;
    /**
     * True while a first-page request is pending, so its response replaces the rows; set false by
     * loadMore so the response appends instead.
     */
    public boolean isFirst = false;
    /**
     * Next page to request, one past the page number in the last response; a response with page 2
     * sets it to "3".
     */
    private String mPage;

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    protected void convertItem(final Object item, UltimateRecycleHolder helper, final int position) {
        final Map map = (Map) item;
        helper.setText(R.id.user_name, map.get("member_nickname"));
        // Falls back to the default head icon when the avatar cannot be loaded.
        Glide.with(getApplicationContext())
                .load(map.get("member_profile_image").toString())
                .error(getResources().getDrawable(R.drawable.icon_head))
                .into((ImageView) helper.getView(R.id.iv_portrait));
        helper.setText(R.id.user_time, map.get("create_time"));
        ratingBar = (RatingBar) helper.getView(R.id.ratingBar);
        // The score field must parse as a float; it is shown as the star rating as is.
        ratingBar.setRating(Float.parseFloat(map.get("score").toString()));
        helper.setText(R.id.content, map.get("evaluate_text"));


        // The grid is shown only when the review has images and is hidden otherwise, so a reused
        // row does not keep an earlier row's pictures.
        if (map.get("evaluate_images") != null) {
            GridView gv = (GridView) helper.getView(R.id.gv);
            gv.setAdapter(new ImageAdapter(getActivity(),
                    JsonFormat.formatArray(map.get("evaluate_images")),
                    R.layout.lay_simple_imageview_nice));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes this review's whole image list and the tapped index, so the viewer
                    // opens at that image and can page through the rest over HTTP.
                    startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((ImageAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
                }
            });
            helper.setVisibility(R.id.gv, View.VISIBLE);
        } else {
            helper.setVisibility(R.id.gv, View.GONE);
        }


    }


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setListBackgroundColor(0xfff1f1f1);
        removeCurrentItemDecoration();
        // Swaps the default divider for a 2dp gap in the same light grey as the list background.
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(2), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("用户评价");
        setOnFlexibleClickListener();
        setLinViewVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.flexible_bar_left:
                popBackStack();
                break;

        }
    }


    @Override
    public void openUrl() {
        isFirst = true;
        showProgressDialog(getActivity());
        // The path is the base URL, the "url" argument, then the scene id; the scene id is also
        // sent as shop_id along with the session token, under request code 1.
        openUrl(Cons.URL.BASE + getArguments().getString("url") + "/" + getArguments().getString("supplier_scene_id"),
                1, new RequestParams(new String[]{"token", "shop_id"}, new String[]{getSessId(), getArguments().getString("supplier_scene_id")}));
        super.openUrl();//调用接口的方法（此方法请最后调用）
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Total and Size are inherited; Size counts rows loaded so far. With 25 in total and 20
        // loaded, another page is fetched; at 25 the load-more indicator is stopped instead.
        if (Total > Size) {
            isFirst = false;
            // Load-more uses request code 0 and sends page in place of shop_id.
            openUrl(Cons.URL.BASE + getArguments().getString("url") + "/" + getArguments().getString("supplier_scene_id"), 0,
                    new RequestParams(new String[]{"token", "page"}, new String[]{getSessId(), mPage}));
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }


    @Override
    public void onConnComplete(String result, int requestCode, Object... m) {
        super.onConnComplete(result, requestCode, m);
        Map map = JsonFormat.formatJson(result, new String[]{"list", "page", "total"});
        // The page field must be numeric, or the parse throws.
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
        List<Map<String, Object>> list = new ArrayList<>();
        list = JsonFormat.formatArray(map.get("list"), new String[]{"member_nickname", "member_profile_image", "score", "evaluate_text", "evaluate_images", "create_time"});
        Total = Integer.valueOf(map.get("total").toString());

        // A first page resets Size to its own count; later pages add to it, which keeps the
        // loadMore comparison in step with the rows shown.
        if (!isFirst) {
            Size = Size + list.size();
            insertAllData(list, false);
        } else {
            Size = list.size();
            insertAllData(list, true);
        }
        // Closes the progress dialog opened in openUrl.
        dismissProgressDialog();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_user_rating;
    }

    /**
     * Fills a review's image grid; each cell is a fixed square of 200 scaled pixels showing a
     * 300-size thumbnail loaded from the image address.
     */
    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context mContext, List mDatum, int layoutId) {
            super(mContext, mDatum, layoutId);
        }

        @Override
        public void convert(Object item, Holder helper, int position) {
            MyNiceImageView iv = (MyNiceImageView) helper.getContentView();
            // Turned off so the fixed square layout params decide the cell size whatever the
            // image's aspect ratio.
            iv.setAdjustViewBounds(false);
            iv.setLayoutParams(new AbsListView.LayoutParams((int) (200 * mScreenScale), (int) (200 * mScreenScale)));
            helper
                    .setImageViewByAddress(item, iv,
                            UltimateImageLoaderHelper.LoadType.HTTP,
                            UltimateImageLoaderHelper.THUMBNAIL.T_300);

        }
    }
}
