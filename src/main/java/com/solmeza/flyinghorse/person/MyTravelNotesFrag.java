/*
 * Shows the signed-in user's own travel notes by reusing the travel note list screen and sending
 * its requests to /notes/mine with the session token. openUrl loads the first page and loadMore
 * asks for later pages, both with request code 1. That response updates the page counter mPage,
 * the server total Total and the loaded count Size, which together decide whether more pages
 * exist. Each row has a delete button that opens a confirmation dialog, and confirming sends a
 * /notes/delete request with code 2 whose response removes that row.
 */
package com.solmeza.flyinghorse.person;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.travels.TravelNotesFrag;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class MyTravelNotesFrag extends TravelNotesFrag implements ParamAlertDialog.OnParamAlertClickListener{

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的游记");
        removeCurrentItemDecoration();
        setListBackgroundColor(0xfff1f1f1);
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        Size = 0; // the first page replaces the list, so the loaded count starts again
        openUrl(Cons.URL.BASE + "/notes/mine", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}),
                1);
    }


    @Override
    public void loadMore(int arg0, int arg1) {
        showOnLoadMore();
        // More pages remain while the server total is larger than the rows counted so far: with
        // Total 25 and Size 20 the page in mPage is requested, while with Size 25 the load-more
        // indicator is closed instead.
        if (Total > Size) {
            openUrl(Cons.URL.BASE + "/notes/mine", 0,
                    new RequestParams(new String[]{"token", "page"}, new String[]{getSessId(), mPage}), 1);
        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        final Map map = (Map) item;
        // A nickname that is empty, or whose text reads "null", falls back to the anonymous label.
        if (map.get("member_nickname").toString().equals("") || ("" + map.get("member_nickname")).equals("null")) {
            holder.setText(R.id.tv_name, "匿名用户");
        } else {
            holder.setText(R.id.tv_name, map.get("member_nickname"));
        }
        ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("image").toString(),
                (ImageView) holder.getView(R.id.img_travels));
            // If the avatar URL fails to load, Glide shows the default head icon instead.
            Glide.with(getContext()).load(map.get("member_profile_image").toString())
                    .error(getResources().getDrawable(R.drawable.icon_head)).into((ImageView) holder.getView(R.id.iv_portrait));

        holder.setText(R.id.tv_title_travels, map.get("title").toString());
        holder.setText(R.id.tv_time, map.get("create_time").toString());
        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog carries the note id as its tag and the row's layout position at click
                // time as its flag, and both are handed to OnParamAlertClick.
                showDialog(1, new ParamAlertDialog(getActivity()).setMessage("确定删除此信息").setTag(map.get("travel_notes_id").toString())
                        .setFlag(holder.getLayoutPosition()).setOnParamAlertClickListener(MyTravelNotesFrag.this).build().create());
            }
        });
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_my_notes;
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... params) {
        switch (requestCode) {
            case 1:
                Map map = JsonFormat.formatJson(result, new String[]{"page", "list", "total"});
                // The server reports the page it just returned, and the next line adds one so
                // loadMore asks for the following page: page "1" leaves mPage as "2".
                mPage = String.valueOf(Integer.valueOf(map.get("page").toString()));
                mPage = String.valueOf(Integer.valueOf(mPage) + 1);
                List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"),
                        new String[]{"travel_notes_id", "title", "image", "user_id", "member_nickname",
                                "member_profile_image", "create_time"});
                Total = Integer.valueOf(map.get("total").toString());
                // Size counts the rows received across pages since openUrl reset it.
                Size = Size + list.size();
                insertDataCompat(list, result, requestCode, params);
                onRefreshComplete();
                break;

            case 2:
                // params[0] is the row position that OnParamAlertClick passed as the trailing flag
                // of the delete request.
                itemRemove(Integer.valueOf(params[0].toString()));
                getAdapter().notifyDataSetChanged();
                toast( "删除成功");
                break;
        }
        dismissProgressDialog();
    }


    /**
     * 确定删除弹出框点击事件
     */
    @Override
    public void OnParamAlertClick(DialogInterface dialog, Object tag, int flag) {
        openUrl(Cons.URL.BASE+"/notes/delete", new RequestParams(new String[]{"token", "travel_notes_id"},
                new String[]{getSessId(), tag.toString()}), 2, flag);
    }
}
