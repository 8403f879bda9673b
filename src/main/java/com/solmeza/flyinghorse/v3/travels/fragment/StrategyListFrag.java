/*
 * Lists travel strategy articles from the tips endpoint as a refreshable, paged RecyclerView of
 * image cards. openUrl fetches the first page and sets isFirst, and loadMore requests mPage while
 * Total exceeds Size. onConnComplete treats every response as a page of articles, updating the
 * page number and counts before inserting the rows. Tapping a card opens the article detail page
 * in UserAgreementFrag, passing the token and the article id.
 */
package com.solmeza.flyinghorse.v3.travels.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementFrag;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MyNiceImageView;

import java.util.List;
import java.util.Map;

public class StrategyListFrag extends UltimateMaterialRecyclerFrag implements UltimateRecyclerView.OnLoadMoreListener, OnRefreshListener , UltimateRecycleAdapter.OnItemClickListener{
    /**
     * True between a first-page request and its response, so that response resets Size rather than
     * adding to it.
     */
    public  boolean isFirst = false;
    private String  mPage;

    @Override
    public void initFlexibleBar() {

    }
    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_strategy_v3;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setListBackgroundColor(0xfff1f1f1);
        setOnItemClickListener(this);
        removeCurrentItemDecoration();
        // Swaps the default divider for a 4 dp light grey one, twice the gap used in the share
        // list.
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(4), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void onConnComplete(String result, int responseCode, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result
                , new String[]{"page", "list", "total"});
        // Server page 1 makes mPage "2", the page loadMore asks for next.
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
        List<Map<String, Object>> listData = JsonFormat.formatArray(map.get("list")
                , new String[]{"travel_notes_id", "title", "image", "create_time","member_profile_image","member_nickname"});
        Total = Integer.valueOf(map.get("total").toString());
        // Example: a first page of 10 sets Size to 10, and a later page of 10 raises it to 20.
        // loadMore keeps fetching only while Total is above Size.
        if(!isFirst) {
            Size = listData.size() + Size;
        }else{
            Size = listData.size();
            // later pages are added to the count
            isFirst = false;
        }
        insertDataCompat(listData, result, responseCode, tag);
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder helper, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        MyNiceImageView imageView = (MyNiceImageView) helper.getView(R.id.iv_img);
        // Card width is the screen width less 30 dip. Height is width / 5 * 2 in integer math, so
        // a width of 990 px gives 396 px, and 993 px also gives 396 because the division truncates
        // first.
        int screenWidth = ((int)ScreenInfo.dip2Px(ScreenInfo.px2Dip(ScreenInfo.getWidth()) - 30));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth / 5 * 2);
        imageView.setLayoutParams(layoutParams);
        ImageUtils.showUrlImage(getApplicationContext(),"1",map.get("image").toString(),(ImageView)helper.getView(R.id.iv_img));
        helper.setText(R.id.tv_title,map.get("title").toString());
        // Concatenating with "" turns a missing value into "null", so both a missing value and the
        // literal text "null" reset the view to its default.
        if(!(map.get("member_profile_image") +"").equals("null")) {
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("member_profile_image").toString(), (ImageView) helper.getView(R.id.iv_portrait));
        } else {
            ImageUtils.showIdImage(getApplicationContext(), R.drawable.icon_head, (ImageView) helper.getView(R.id.iv_portrait));
        }
        if(!(map.get("member_nickname") +"").equals("null")) {
            helper.setText(R.id.tv_nick, map.get("member_nickname").toString());
        } else {
            // Clears the nickname explicitly so a reused holder does not keep the previous row's
            // name.
            helper.setText(R.id.tv_nick, "");
        }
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
        openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
    }
    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"token", "travel_notes_id"});
        bundle.putStringArray("values", new String[]{getSessId(), ((Map) item).get("travel_notes_id").toString()});
        // Opens the detail page with a strategy-details title and the tips detail URL. The token
        // and travel_notes_id go along as parallel keys and values arrays.
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"攻略详情", Cons.URL.BASE + "/tips/detail"}).appendArguments(bundle), true);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int lastPosition, int visibleCount) {
        showOnLoadMore();
        if (Total > Size) {
            // Fetches the page held in mPage. When every row has been counted, the load-more
            // footer is simply closed.
            openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(new String[]{"token","page"}, new String[]{getSessId(), mPage}), false);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }
}
