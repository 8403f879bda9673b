/*
 * Lists the user's own consultation messages with pull-to-refresh, paging and per-item delete.
 * openUrl loads the first page; each reply to request 1 sets mPage to the next page number, stores
 * the server total in Total and adds the received row count to Size. loadMore asks for page mPage
 * only while Total exceeds Size, and onRefresh resets Size before reloading. Delete shows a
 * confirm dialog whose tag is the message id and whose flag is the row's adapter position.
 * Confirming sends request 2, and its reply removes that row.
 */
package com.solmeza.flyinghorse.service;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import java.util.List;
import java.util.Map;

public class MyLeaveWordsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, UltimateRecyclerView.OnLoadMoreListener, ParamAlertDialog.OnParamAlertClickListener {

    /**
     * The next page to request, kept as a string; it is derived from the server's page value plus
     * one and stays null until the first reply.
     */
    public String mPage;

    @Override
    public int getItemViewRes() {
        return R.layout.item_my_leave_words;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的留言");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setListBackgroundColor(0xfff1f1f1);
        // The default decoration is dropped so that only the 1dp #f1f1f1 divider added below
        // separates rows.
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        setOnLoadMoreListener(this);
        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(1.0F), Color.parseColor("#f1f1f1")));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/customer/mine", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Example: a total of 25 with 10 rows loaded requests page mPage; once all 25 are loaded,
        // load-more is simply marked complete.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/customer/mine", 0, new RequestParams(new String[]{"token", "page"}, new String[]{getSessId(), mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onConnComplete(String result, int requestId, Object[] params) {
        switch (requestId) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
                // Example: a reply with page 1 makes mPage "2", the page the next loadMore call
                // asks for.
                mPage = Integer.valueOf(map.get("page").toString()) + 1 + "";
                List<Map<String, Object>> formatArray = JsonFormat.formatArray(map.get("list"), new String[]{"customer_consult_id", "user_id", "name", "head", "mobile", "content", "status", "type", "reply", "sort", "type_id", "customer_consult_type_name", "create_time", "reply_time"});
                Total = Integer.valueOf(map.get("total").toString());
                // Size counts rows across all loaded pages; onRefresh sets it to 0 so a fresh
                // first page is not added onto the old count.
                Size = Size + formatArray.size();
                insertDataCompat(formatArray, result, requestId, params);
                onRefreshComplete();
                break;
            case 2:
                // params[0] is the flag passed as the last openUrl argument in OnParamAlertClick,
                // that is, the adapter position captured when delete was tapped.
                itemRemove(Integer.valueOf(params[0].toString()));
                getAdapter().notifyDataSetChanged();
                toast("删除成功");
                break;
        }
        dismissProgressDialog();
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> it = (Map<String, Object>) item;
        holder.setText(R.id.tv_question, it.get("content"));
        // Only status "2" shows the reply; any other status hides the answer view, which is reset
        // both ways because holders are reused.
        if (it.get("status").toString().equals("2")) {
            holder.setText(R.id.tv_status, "客服回复：");
            holder.setVisibility(R.id.tv_answer, View.VISIBLE);
            holder.setText(R.id.tv_answer, it.get("reply").toString());
        } else {
            holder.setText(R.id.tv_status, "尚未回复");
            holder.setVisibility(R.id.tv_answer, View.GONE);
        }
        holder.setText(R.id.tv_type, "问题类型：" + it.get("customer_consult_type_name").toString());
        holder.setText(R.id.tv_time, it.get("create_time").toString());
        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read when delete is tapped rather than at bind time, so the
                // flag reflects the row's current position.
                showDialog(1, new ParamAlertDialog(getActivity()).setMessage("确定删除此信息").setTag(it.get("customer_consult_id").toString()).setFlag(holder.getLayoutPosition()).setOnParamAlertClickListener(MyLeaveWordsFrag.this).build().create());
            }
        });
    }

    /**
     * Item taps are deliberately left without any action; only the delete button reacts.
     */
    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {

    }

    @Override
    public void onRefresh() {
        Size = 0;
        openUrl();
    }

    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {
        // tag is the message id string and flag the row position; the position is passed as an
        // extra parameter so the reply for request 2 can remove the right row.
        openUrl(Cons.URL.BASE + "/customer/delete", new RequestParams(new String[]{"token", "customer_consult_id"}, new String[]{getSessId(), tag.toString()}), 2, flag);
    }
}
