/*
 * Shows a pull-to-refresh list of goods fetched from the server, and opens a detail web page when
 * a row is tapped. The sequence runs openUrl, then onConnComplete, which parses the list into
 * maps, then convertItem, which binds each row. A refresh simply calls openUrl again. A tap passes
 * the row's wlbm value to GoodsWebActivity as its id.
 */
package com.solmeza.flyinghorse.home;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import java.util.Map;

public class GoodsFrag extends UltimateMaterialRecyclerFrag implements
        OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    private String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("商品");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {

        // Installs a single-TextView layout as the placeholder shown when the list has no rows,
        // and sets its text to the no-goods message.
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)
        ).setText("暂无商品");
    }

    @Override
    public boolean isShowProgress(int status) {
        // Progress is always shown for status 1, and otherwise the base class decides.
        return status == 1 || super.isShowProgress(status);
    }

    @Override
    public void openUrl() {
        // The session id is the only request parameter, so every refresh fetches the same index.
        openUrl(Cons.URL.BASE + "/home/goods/goods/index", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String result, int status, Object... args) {
        // The response is parsed for "page" and "list", but only "list" is used. It becomes a list
        // of maps holding the six named keys, and this list is what convertItem later receives as
        // each row object.
        insertDataCompat(JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"page", "list"}).get("list"), new String[]{
                "zwm", "wlbm", "ticket_name", "ticket_image", "ticket_price", "ticket_sailed"
        }), result, status, args);
        onRefreshComplete();
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int pos) {
        // Only the name is filled from the row map. The old-price view just gets a strike-through
        // paint flag, so whatever text the layout gives it appears crossed out.
        holder.setText(R.id.tv_name, ((Map) o).get("zwm"));
        ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_goods;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View conventView, int pos, long id, int type) {
        // The row's wlbm value becomes the "id" extra, and the fixed goods-detail title makes
        // GoodsWebActivity load the goods page.
        GoodsWebActivity.actionStart(getActivity(), "商品详情", ((Map) data).get("wlbm").toString());
    }
}
