/*
 * Lists season-ticket packages in a paged recycler list and opens a package's detail page on tap.
 * openUrl fetches the first page of /tickets/index, and each reply goes through onConnComplete,
 * which records the server total and the next page number, then appends the rows. loadMore
 * compares the shared Total and Size counters to decide whether another page is fetched. onRefresh
 * zeroes Size before starting over, so counting restarts from the first page.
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
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class SeasonTicketFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Next page to request, kept as a string for RequestParams; it is set from the last reply's
     * page plus one, so it stays null until the first reply arrives.
     */
    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("套票");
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
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/tickets/index",
                1,
                new RequestParams(new String[]{"channel_pot_id"}, new String[]{"1"}),
                1, new Object[0]);
    }

    @Override
    public void loadMore(int action, int pageIndex) {
        showOnLoadMore();
        // Fetch only while fewer rows have arrived than the server reports: with Total 25 and Size
        // 20, page mPage is requested; once Size reaches 25 the load-more spinner is stopped
        // instead.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/tickets/index", 0, new RequestParams(new String[]{"channel_pot_id", "page"}, new String[]{"1", mPage}), 1, new Object[0]);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onConnComplete(String url, int requestCode, Object... args) {
        // The url parameter carries the reply text, which is parsed here for its page, list and
        // total fields.
        Map<String, Object> source = JsonFormat.formatJson(url, new String[]{"page", "list", "total"});
        Total = Integer.valueOf(source.get("total").toString());
        // A reply for page 2 sets mPage to "3" for the next loadMore.
        mPage = String.valueOf(Integer.valueOf(source.get("page").toString()) + 1);
        List<Map<String, Object>> list = JsonFormat.formatArray(source.get("list"), new String[]{"biz_pt_id", "shop_id", "pt_name", "pt_image", "pt_sale_price", "pt_has_sale"});
        Size += list.size();
        insertDataCompat(list, url, requestCode, args);
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object rawData, UltimateRecycleHolder holder, int position) {
        Map<String, Object> item = (Map<String, Object>) rawData;
        holder.setText(R.id.tv_name, item.get("pt_name"));
        holder.setText(R.id.tv_price, item.get("pt_sale_price").toString());
        ImageUtils.showUrlImage(getApplicationContext(), "1", item.get("pt_image").toString(), ((ImageView) holder.getView(R.id.img)));
    }

    @Override
    public void onRefresh() {
        // Clearing Size first keeps the Total > Size check in loadMore consistent with the rows
        // reloaded from page one.
        Size=0;
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_season_ticket;
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int type) {
        Map<String, Object> data = (Map<String, Object>) item;
        SeasonTicketDetailsActivity.actionStart(getActivity(), "套票详情", data.get("biz_pt_id").toString(), "", "", "", "", "file:///android_asset/" + "package_detail.html");
    }
}
