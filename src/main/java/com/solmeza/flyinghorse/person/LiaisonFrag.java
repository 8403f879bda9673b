/*
 * Shows a paged list of liaison entries loaded from the /liaison/index endpoint and hands the
 * tapped entry's id and department name back to the calling activity. openUrl() loads the first
 * page with isFirst set, so onConnComplete replaces the list. loadMore() requests mPage with
 * isFirst cleared, so the results are appended. Both paths update Total and Size, which loadMore
 * compares to decide whether more pages exist. A long press asks for confirmation and calls the
 * delete endpoint, whose reply (request id 2) removes the row at the position carried with it;
 * returning from ApplyLiaisonFrag clears the list and reloads from page one.
 */
package com.solmeza.flyinghorse.person;

import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiaisonFrag extends UltimateMaterialRecyclerFrag implements ParamAlertDialog.OnParamAlertClickListener,
        UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener,
        UltimateRecycleAdapter.OnItemLongClickListener {
    /**
     * Next page to request, kept as a string; onConnComplete sets it to the returned page plus
     * one, so after page 1 arrives it holds "2".
     */
    private String mPage;
    /**
     * Set true by openUrl() and false by loadMore(); onConnComplete reads it to choose between
     * replacing the list and appending to it.
     */
    public boolean isFirst = false;
    /**
     * Id passed in by the caller; the row whose id string equals it shows the selection mark. It
     * stays empty when no argument was given.
     */
    private String liaisonSelected = "";

    @Override
    public void initFlexibleBar() {
        setFlexTitle("部门信息");

        getRecyclerView().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(1.0F), Color.parseColor("#f1f1f1")));

        setFlexRightTextColor(getColor(R.color.c_333333));
        setFlexRightText(getString(R.string.text_ic_add1));
    }

    @Override
    public void onRecycleItemClickListener(Object model, View view, int position, long code, int type) {
        // Rows are maps built by onConnComplete; String.valueOf turns a missing key into the text
        // "null" rather than throwing.
        Map map = (Map)model;
        String id = String.valueOf(map.get("id"));
        String deptName = String.valueOf(map.get("dept_name"));
        Intent intent = new Intent();
        intent.putExtra("liaison_selected", id);
        intent.putExtra("liaison_dept", deptName);
        // Result code 99 and both extras go back to the activity that started this screen, and
        // finish() then closes it.
        getActivity().setResult(99, intent);
        finish();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Total is the server's overall count and Size is the number of rows loaded so far. For
        // example, a total of 25 with 20 loaded requests mPage, while 20 of 20 only ends the
        // load-more indicator.
        if (Total > Size) {
            isFirst = false;
            openUrl(Cons.URL.BASE + "/liaison/index", 0, new RequestParams(new String[]{"token", "page"}, new String[]{getSessId(), mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    protected void convertItem(Object model, final UltimateRecycleHolder helper, final int position) {
        final Map map = (Map)model;
        helper.setText(R.id.tv_user_name, map.get("user_name"));
        helper.setText(R.id.tv_mobile, map.get("mobile"));
        helper.setText(R.id.tv_dept, map.get("dept_name"));

        // The cast expects the parsed is_default value to be an Integer. A value of 1 shows the
        // default tag; anything else hides it with INVISIBLE, so the row keeps its layout space.
        final int isDefault = (int)map.get("is_default");
        final String liaisonId = String.valueOf(map.get("id"));

        // Compared as strings because liaisonSelected arrives as a string argument.
        if (liaisonId.equals(liaisonSelected)) {
            helper.setVisibility(R.id.img_select, View.VISIBLE);
        } else {
            helper.setVisibility(R.id.img_select, View.GONE);
        }

        if (isDefault == 1) {
            helper.setVisibility(R.id.tv_default, View.VISIBLE);
        } else {
            helper.setVisibility(R.id.tv_default, View.INVISIBLE);
        }
        helper.setOnClickListener(R.id.img_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen filled with this row's fields, all passed as strings; on
                // return, onActivityResult reloads the list.
                startFragmentForResult(new ApplyLiaisonFrag()
                        .setArgument(
                                new String[]{"s_liaison_id", "s_user_name", "s_mobile", "s_dept_name", "s_is_default"},
                                    new String[]{liaisonId, String.valueOf(map.get("user_name")),
                                            String.valueOf((map.get("mobile"))), String.valueOf(map.get("dept_name")), String.valueOf(isDefault)}), 0);
            }
        });
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        Map<String, Object> data = getArgument(new String[] {"s_liaison_selected"});
        // Without the argument, liaisonSelected stays empty, so no row gets the selection mark.
        liaisonSelected = data.containsKey("s_liaison_selected") ? String.valueOf(data.get("s_liaison_selected")) : "";

        setOnFlexibleClickListener();
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setListBackgroundColor(0xfff0f0f0);
        removeCurrentItemDecoration();
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void openUrl() {
        // Marks the next reply as a first-page load so onConnComplete replaces the list instead of
        // appending; this request sends no page parameter.
        isFirst = true;
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/liaison/index", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String data, int id, Object... args) {
        switch(id) {
            case 1:
                // Request id 1 is a list page; list, page and total are read from the parsed JSON.
                Map map = JsonFormat.formatJson(data, new String[]{"list", "page", "total"});
                // For example, page "3" makes mPage "4" for the next loadMore.
                mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
                List<Map<String, Object>> mapList = new ArrayList<>();
                String[] item = new String[]{"id", "mid", "user_name", "dept_name", "is_default", "mobile"};
                mapList = JsonFormat.formatArray(map.get("list"), item);
                Total = Integer.valueOf(map.get("total").toString());
                // Appending adds this page's count to Size, while a refresh resets Size to it, so
                // Size tracks the rows shown.
                if (isFirst == false) {
                    Size = mapList.size() + Size;
                    insertAllData(mapList, false);
                } else {
                    Size = mapList.size();
                    insertAllData(mapList, true);
                }
                break;

            case 2:
                // args[0] is the row position that onRecycleItemLongClickListener passed along
                // with the delete request.
                itemRemove(Integer.valueOf(args[0].toString()));
                getAdapter().notifyDataSetChanged();
                break;
        }
        // Runs after either request id, so the refresh indicator and progress dialog are cleared
        // after any reply.
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    public void onRightClickListener() {
        // With no session token, the user is sent to the main entry screen instead of the add
        // form.
        if (getSessId().equals("") || getSessId().equals("null")) {
            startMainEntryAct();
        } else {
            startFragmentForResult(new ApplyLiaisonFrag(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return, whatever its request or result code, empties the list and reloads from
        // page one.
        clearData();
        getAdapter().notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public void onRecycleItemLongClickListener(Object model, View view, final int position, long cod, int type) {
        final Map item = (Map)model;
        // The dialog's own listener sends the delete with request id 2 and the row position, which
        // tells onConnComplete which row to remove.
        showDialog(2,
                new ParamAlertDialog(getActivity())
                        .setTitle("是否确认删除?")
                        .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                            @Override
                            public void OnParamAlertClick(DialogInterface dialog, Object buttonId, int eventType) {
                                String id = String.valueOf(item.get("id"));
                                openUrl(Cons.URL.BASE + "/liaison/delete/" + id, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 2, position);
                            }
                        }));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_liaison;
    }

    /**
     * The delete dialog supplies its own listener, so this class-level callback has an empty body.
     */
    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object buttonId, int eventType) {
    }

}
