/*
 * Lists the member's own feedback with paging and lets them delete an entry after a confirm
 * dialog. Task 1 loads a page and adds it to the list; task 2 deletes one entry and removes its
 * row. The inherited counters Total, Size and mPage carry paging state across loads.
 */
package com.solmeza.flyinghorse.person;

import android.content.DialogInterface;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.service.MyLeaveWordsFrag;

import java.util.List;
import java.util.Map;

public class MyFeedbackFrag extends MyLeaveWordsFrag implements ParamAlertDialog.OnParamAlertClickListener{
    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的反馈");
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown at once, so it is visible until a loaded page fills
        // the list.
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/feedback/mine", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}),1);
    }

    @Override
    public void loadMore(int page, int prepage) {
        showOnLoadMore();
        // More pages are fetched only while the server total exceeds the rows loaded, e.g. total
        // 25 with 20 loaded requests the next page; at 25 the load-more ends.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/feedback/mine", 0, new RequestParams(new String[]{"token","page"}, new String[]{getSessId(),mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onConnComplete(String response, int taskId, Object... params1) {
        switch (taskId) {
            case 1:
                Map<String, Object> hs = JsonFormat.formatJson(response, new String[]{"page", "list", "total"});
                // The next page to ask for is the server page plus one, e.g. page "1" stores "2".
                mPage = (Integer.valueOf(hs.get("page").toString()) + 1) + "";
                List<Map<String, Object>> list = JsonFormat.formatArray(hs.get("list"),
                        new String[]{"sys_fd_id","name","sys_fd_content","sys_fd_status","type","sys_fd_reply","sys_fd_type_title","create_time","reply_time"});
                Total = Integer.valueOf(hs.get("total").toString());
                // Size counts rows across all pages, so the check in loadMore compares against
                // every row loaded so far.
                Size += list.size();
                insertDataCompat(list, response,taskId,params1);
                onRefreshComplete();
                break;

            case 2:
                // The row index comes back as the extra request argument passed with the delete
                // call.
                itemRemove(Integer.valueOf(params1[0].toString()));
                getAdapter().notifyDataSetChanged();
                toast("删除成功");
                break;
        }
        dismissProgressDialog();
    }


    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int type) {
        final Map<String,Object> map= (Map<String, Object>) object;
        holder.setText(R.id.tv_question,map.get("sys_fd_content"));
        // Status "1" marks a replied entry and reveals the reply text; any other status hides the
        // answer view.
        if(map.get("sys_fd_status").toString().equals("1")) {
            holder.setText(R.id.tv_status, "客服回复：");
            holder.setVisibility(R.id.tv_answer, View.VISIBLE);
            holder.setText(R.id.tv_answer, map.get("sys_fd_reply").toString());
        }else{
            holder.setText(R.id.tv_status, "尚未回复");
            holder.setVisibility(R.id.tv_answer, View.GONE);
        }
        holder.setText(R.id.tv_type,"问题类型："+map.get("sys_fd_type_title").toString());
        holder.setText(R.id.tv_time,map.get("create_time").toString());
        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog keeps the feedback id as its tag and the row position as its flag,
                // which OnParamAlertClick receives for the delete request.
                showDialog(1, new ParamAlertDialog(getActivity()).setTitle("提示")
                        .setMessage("确定删除此信息").setTag(map.get("sys_fd_id").toString()).setFlag(holder.getLayoutPosition())
                        .setOnParamAlertClickListener(MyFeedbackFrag.this).build().create());
            }
        });

    }
    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int which) {
        // Deletes by feedback id as task 2, forwarding which so the task 2 branch can remove that
        // row.
        openUrl(Cons.URL.BASE + "/feedback/delete", new RequestParams(new String[]{"token","sys_fd_id"}, new String[]{getSessId(),tag.toString()}), 2,which);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_my_feedback;
    }
}
