/*
 * Shows the notice list with pull-to-refresh and load-more paging. openUrl fetches the first page
 * of /notify/index with the session token. onConnComplete parses page, list and total, sets mPage
 * to the next page, adds the row count to Size and appends the rows. loadMore asks for mPage while
 * Total exceeds Size, and otherwise marks loading complete. Tapping a row opens the detail page
 * for that notice's app_notify_id.
 */
package com.solmeza.flyinghorse.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementFrag;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class NoticeListFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener
        ,UltimateRecycleAdapter.OnItemClickListener
        ,UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Next page to request, as text: the server's page number plus one, e.g. page 1 in a response
     * gives "2".
     */
    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("公告");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setListBackgroundColor(0xfff1f1f1);
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_notify;
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();


    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // The first request sends only the token, leaving the page choice to the server.
        openUrl(Cons.URL.BASE+"/notify/index",0,new RequestParams(new String[]{"token"},new String[]{getSessId()}),1);
    }

    @Override
    public void onConnComplete(String jsonStr, int tag, Object[] args) {
        Map<String, Object> map = JsonFormat.formatJson(jsonStr, "page", "list","total");
        mPage=Integer.valueOf(map.get("page").toString())+1+"";
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"), "notify_image","app_notify_id", "notify_title",
                "create_time","notify_etime");
        // Total and Size are inherited counters. With total 25 and 10 rows per page, Size is 20
        // after two loads, so a third request goes out; at 25, loadMore stops.
        Total=Integer.valueOf(map.get("total").toString());
        Size=Size+list.size();
        insertDataCompat(list,jsonStr,tag,args);
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object itemData, UltimateRecycleHolder holder, int pos) {
        Map<String,Object> map=(Map<String,Object>)itemData;
        holder.setText(R.id.tv_title,map.get("notify_title"));
        holder.setText(R.id.tv_time,map.get("create_time")
                .toString());
        // Every row must carry notify_title, create_time and notify_image, since toString is
        // called on the last two.
        ImageUtils.showUrlImage(getContext(),"1",map.get("notify_image").toString(), (ImageView) holder.getView(R.id.img));
    }

    @Override
    public void onRefresh() {
        // Resets Size before reloading so the count starts over; Total is overwritten by the next
        // response.
        Size=0;
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
        showOnLoadMore();
        if (Total>Size) {
                openUrl(Cons.URL.BASE + "/notify/index", 0, new RequestParams(new String[]{"token", "page"},
                        new String[]{getSessId(), mPage + ""}), false);
            }else{

            /** 已加载完所有数据需要调用此方发即界面底部显示的为“没有更多”*/
            getUltimateRecycler().onLoadMoreComplte();
        }

    }

    @Override
    public void onRecycleItemClickListener(Object itemData, View v, int pos, long id, int type) {
        Map<String,Object> item=(Map<String,Object>)itemData;
        Bundle b=new Bundle();
        // The keys/values arrays are appended to the detail fragment's arguments, so the detail
        // URL is called with app_notify_id.
        b.putStringArray("keys",new String[]{"app_notify_id"});
        b.putStringArray("values",new String[]{item.get("app_notify_id").toString()});
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title","s_url"},
                new Object[]{"公告详情",Cons.URL.BASE+"/notify/detail"}).appendArguments(b),true);
    }
}
