/*
 * Lists travel share posts from the tweet endpoint as a refreshable, paged RecyclerView, with an
 * image grid and a delete button per row. openUrl loads the first page and sets isFirst. loadMore
 * requests the next page while the server's total exceeds the rows counted so far. onConnComplete
 * parses each response into rows and updates the page number and counts. Deleting goes through a
 * confirmation dialog whose callback sends a delete request; its response removes the row by
 * position instead of being parsed as a list. Returning from the share editor clears the list and
 * reloads it from the first page.
 */
package com.solmeza.flyinghorse.v3.travels.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.solmeza.flyinghorse.travels.ApplyDynamicFrag;
import com.solmeza.flyinghorse.util.MyNiceImageView;

import java.util.List;
import java.util.Map;

public class ShareListFrag extends UltimateMaterialRecyclerFrag implements UltimateRecyclerView.OnLoadMoreListener, OnRefreshListener , UltimateRecycleAdapter.OnItemClickListener, ParamAlertDialog.OnParamAlertClickListener {
    /**
     * Set by openUrl before a first-page request, so the next response replaces Size instead of
     * adding to it. It is cleared again once that response is handled.
     */
    public  boolean isFirst = false;
    /**
     * Next page number to request, held as text and derived from the page the server last
     * returned.
     */
    private String  mPage;
    @Override
    public void initFlexibleBar() {
    }

    @Override
    public void onRightClickListener() {
        // An empty session id and the text "null" both count as logged out and lead to the main
        // entry screen.
        if(getSessId().equals("") || getSessId().equals("null") ){
            startMainEntryAct();
        }else{
            ApplyDynamicFrag applyDynamicFrag = new ApplyDynamicFrag();
            startFragmentForResult(applyDynamicFrag, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so even a cancelled editor causes a full reload:
        // rows are cleared, the adapter is notified and the first page is fetched again.
        clearData();
        getAdapter().notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_share;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setListBackgroundColor(0xfff1f1f1);
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        // Replaces the default divider with a 2 dp light grey one, matching the list background
        // set above.
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(2), Color.parseColor("#f1f1f1")));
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
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        isFirst = true;
        showProgressDialog(getActivity());
        // The trailing 1 is the code that comes back as responseCode. Any code other than 2 is
        // handled as a page of posts.
        openUrl(Cons.URL.BASE + "/tweet/index", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String result, int responseCode, Object[] tag) {
        // Code 2 is used only by the delete request sent from OnParamAlertClick. Its extra
        // argument, the row position, arrives here as tag[0].
        if(responseCode != 2) {
            Map<String, Object> map = JsonFormat.formatJson(result
                    , new String[]{"page", "list", "total"});
            // If the server reports page 1, mPage becomes "2", which loadMore sends next.
            mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
            List<Map<String, Object>> listData = JsonFormat.formatArray(map.get("list")
                    , new String[]{"is_delete", "travel_tweet_id", "member_nickname", "images", "user_id", "content", "member_profile_image", "text", "create_time"});
            Total = Integer.valueOf(map.get("total").toString());
            // Example: a refresh returns 10 rows, so Size is 10. Each load-more page of 10 then
            // adds on, giving 20 and then 30, and loadMore stops fetching once Size reaches Total.
            if (!isFirst) {
                Size = listData.size() + Size;
            } else {
                Size = listData.size();
                // later pages are added to the count
                isFirst = false;
            }
            insertDataCompat(listData, result, responseCode, tag);
            onRefreshComplete();
        }else{
            // Removes the row at the position recorded when the dialog was built, then shows a
            // deletion-success toast.
            itemRemove(Integer.valueOf(tag[0].toString()));
            getAdapter().notifyDataSetChanged();
            toast("删除成功");
        }
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder helper, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        // Glide shows the default head icon when the avatar fails to load.
        Glide.with(getContext()).load(map.get("member_profile_image").toString())
                .error(getResources().getDrawable(R.drawable.icon_head))
                .into((ImageView) helper.getView(R.id.iv_portrait));
        // An empty nickname is shown as an anonymous-user label instead of a blank.
        if(map.get("member_nickname").toString().equals("")){
            helper.setText(R.id.tv_nickname,"匿名用户");
        }else{
            helper.setText(R.id.tv_nickname,map.get("member_nickname"));
        }
        helper.setText(R.id.tv_content, map.get("text").toString());
        helper.setText(R.id.tv_time, map.get("create_time").toString());
        // Visibility is set in both branches because holders are reused: a row without images must
        // hide a grid left over from an earlier row.
        if (!UltimateUtils.isEmpty(map.get("images"))) {
            GridView gv = (GridView) helper.getView(R.id.gv);
            gv.setAdapter(new ImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview_nice));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The viewer gets the adapter's whole image list, the tapped index and the
                    // ordinal of the HTTP load type, so it can open at the tapped image.
                    startActivity(DisplayImageActivity.class
                            , new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}
                            , new Object[]{((ImageAdapter) parent.getAdapter()).getDatum(), "data_list"
                                    , UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}
                            , false);
                }
            });
            helper.setVisibility(R.id.gv,View.VISIBLE);
        }else{
            helper.setVisibility(R.id.gv,View.GONE);
        }
        // The dialog carries the post id as its tag and the holder's current layout position as
        // its flag. Both come back in OnParamAlertClick.
        helper.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog dialog = new ParamAlertDialog(getActivity())
                        .setTitle("提示")
                        .setMessage("确定删除此信息？")
                        .setTag(map.get("travel_tweet_id").toString())
                        .setFlag(helper.getLayoutPosition())
                        .setOnParamAlertClickListener(ShareListFrag.this)
                        .build().create();
                showDialog(1, dialog);
            }
        });
    }
    /**
     * Binds each image address of one post into a cell of that row's GridView.
     */
    public class ImageAdapter extends CommonAdapter{
        public ImageAdapter(Context context, List datumList, int layoutId) {
            super(context, datumList, layoutId);
        }
        @Override
        public void convert(Object item, Holder helper, int position) {
            MyNiceImageView imageView = (MyNiceImageView) helper.getContentView();
            imageView.setAdjustViewBounds(false);
            // Cells are square, 200 times mScreenScale and cast down to whole pixels. For example,
            // a scale of 1.5 gives 300 by 300.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) (200 * mScreenScale), (int) (200 * mScreenScale)));
            helper.setImageViewByAddress(item, imageView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int lastPosition, int visibleCount) {
        showOnLoadMore();
        // While Total is still above the rows counted, the next page is fetched using mPage.
        // Otherwise the footer is told that loading is finished.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/tweet/index", new RequestParams(new String[]{"token","page"}, new String[]{getSessId(), mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"sess_id", "travel_tweet_id"});
        bundle.putStringArray("values", new String[]{getSessId(), ((Map) item).get("travel_tweet_id").toString()});
    }

    /**
     * Opens the share editor without the session check that onRightClickListener makes, so the
     * caller checks login first, as TravelMainFragment does.
     */
    public void applyShare(){
        ApplyDynamicFrag applyDynamicFrag = new ApplyDynamicFrag();
        startFragmentForResult(applyDynamicFrag, 0);
    }

    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {
        openUrl(Cons.URL.BASE + "/tweet/delete", new RequestParams(new String[]{"token","travel_tweet_id"},new String[]{getSessId(),tag.toString()}),2,flag);
    }
}
