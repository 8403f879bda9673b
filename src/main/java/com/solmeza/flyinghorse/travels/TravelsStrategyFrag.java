/*
 * Shows a paged list of strategy items from the tips index endpoint, limited to one scenic spot
 * when the have_id argument is "1". openUrl requests the first page and resets Size.
 * onConnComplete stores the next page number, Total and the running item count. loadMore asks for
 * mPage while Total exceeds Size. The fragment arguments must hold have_id, and also
 * supplier_scene_id when have_id is "1". Tapping a row replaces this fragment with a detail
 * fragment.
 */
package com.solmeza.flyinghorse.travels;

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
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.List;
import java.util.Map;

public class TravelsStrategyFrag extends UltimateMaterialRecyclerFrag implements UltimateRecyclerView.OnLoadMoreListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Next page to request, as text: one past the page number in the last reply, so page 2 gives
     * "3".
     */
    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("攻略");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        // An opaque light grey.
        setListBackgroundColor(0xfff1f1f1);
        setOnItemClickListener(this);
        removeCurrentItemDecoration();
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
        // TravelsFrag's menu passes have_id "0" for this fragment, which takes the unfiltered
        // branch.
        if (getArguments().get("have_id").toString().equals("1")) {
            openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(new String[]{"token","scene_basic_id"}, new String[]{getSessId(), getArguments().get("supplier_scene_id").toString()}), 1);
        } else {
            openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
        }
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] param) {
        Map<String, Object> map_json = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
        // The reply's page must be a number, or Integer.valueOf throws before anything is
        // inserted.
        mPage = String.valueOf(Integer.valueOf(map_json.get("page").toString()) + 1);
        List<Map<String, Object>> data = JsonFormat.formatArray(map_json.get("list"), new String[]{"travel_notes_id", "title", "image", "create_time"});
        Total = Integer.valueOf(map_json.get("total").toString());
        // Size counts every item received since the last openUrl, and loadMore compares it with
        // Total.
        Size += data.size();
        insertDataCompat(data, result, requestCode, param);
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object dat, UltimateRecycleHolder holder, int position) {
        Map<String, Object> data = (Map<String, Object>) dat;
        ImageUtils.showUrlImage(getApplicationContext(), "1", data.get("image").toString(), (ImageView) holder.getView(R.id.img_strategy));
        holder.setText(R.id.tv_title_strategy, data.get("title").toString());
        // Reformats the timestamp to keep only its year-month-day part.
        holder.setText(R.id.tv_time, TimeToDate.getDateStrToDateStr(data.get("create_time").toString(), "yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd"));
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Example: with Total 25 and Size 20, page mPage is fetched. With Size 25, the load-more
        // indicator is completed and no request is made.
        if (Total > Size) {
            if (getArguments().get("have_id").toString().equals("1")) {
                // Repeats the scene filter used by openUrl, so later pages stay limited to the
                // same scenic spot.
                openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(
                        new String[]{"token", "page","scene_basic_id"}, new String[]{getSessId(), mPage,getArguments().get("supplier_scene_id").toString()}), false);
            } else {
                openUrl(Cons.URL.BASE + "/tips/index", 0, new RequestParams(
                        new String[]{"token", "page"}, new String[]{getSessId(), mPage}), false);
            }
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int viewType) {
        Bundle bundle = new Bundle();
        bundle.<String>putStringArray("keys", new String[]{"token", "travel_notes_id"});
        // The detail fragment receives the session token alongside the item id, as parallel keys
        // and values arrays.
        bundle.<String>putStringArray("values", new String[]{getSessId(), ((Map<String, Object>) item).get("travel_notes_id").toString()});
        // The detail page is shown with the strategy-detail title and the /tips/detail URL,
        // replacing this list.
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"攻略详情", Cons.URL.BASE + "/tips/detail"}).appendArguments(bundle), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_strategy;
    }
}
