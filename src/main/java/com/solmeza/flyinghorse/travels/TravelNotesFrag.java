/*
 * Lists travel notes from the notes endpoint with pull-to-refresh, paging and a header button to
 * write a note. openUrl loads the first page; loadMore asks for page mPage while the server's
 * total exceeds the inherited Size count. onConnComplete stores the next page number and the
 * total, adds to Size and passes the rows to insertDataCompat. The arguments must hold have_id,
 * and supplier_scene_id when have_id is "1", which filters every request by scene. Tapping a row
 * opens a detail page in UserAgreementFrag for that note.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementFrag;
import com.solmeza.flyinghorse.util.ImageUtils;

import java.util.List;
import java.util.Map;

public class TravelNotesFrag extends UltimateMaterialRecyclerFrag implements UltimateRecyclerView.OnLoadMoreListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Next page to request, one past the page the server reported; a reply with page 1 sets it to
     * "2".
     */
    public String mPage;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("游记");
        removeCurrentItemDecoration();//去除分割线
        // Opaque light-grey list background in ARGB form.
        setListBackgroundColor(0xfff1f1f1);
        setFlexRightTextColor(getColor(R.color.c_333333));
        setFlexRightText(getString(R.string.text_ic_travels_note_add));//右键
        setOnFlexibleClickListener();//监听开启

    }


    @Override
    public void onRightClickListener() {
        // An empty session id, or the literal "null", means no login, so the user is sent to the
        // entry screen instead of the note editor.
        if (getSessId().equals("") || getSessId().equals("null")) {
            startMainEntryAct();
        } else {
            startFragmentForResult(new ApplyTravelNoteFrag(), 0);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, clears the list and reloads the first
        // page. The notify before the reload removes stale rows while the request is pending.
        clearData();
        getAdapter().notifyDataSetChanged();
        onRefresh();

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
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
        Size = 0; // the first page replaces the list, so the loaded count starts again
        // A have_id of "1" adds the scene filter. No page parameter is sent, so the server picks
        // the page it returns.
        if (getArguments().get("have_id").toString().equals("1")) {
            openUrl(Cons.URL.BASE + "/notes/index", 0,
                    new RequestParams(new String[]{"token", "scene_basic_id"}, new String[]{
                            getSessId(), getArguments().get("supplier_scene_id").toString()
                    }),
                    false, new Object[0]);
        } else {
            openUrl(Cons.URL.BASE + "/notes/index", 0,
                    new RequestParams(new String[]{"token"}, new String[]{
                            getSessId()}),
                    false, new Object[0]);
        }
    }

    /*******************************
     * 返回数据
     *********************************/
    @Override
    public void onConnComplete(String Url, int Type, Object[] Object) {
        Map<String, Object> map;

        map = JsonFormat.formatJson(Url, new String[]{"page", "list", "total"});
        mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);

        List<Map<String, Object>> listContact = JsonFormat.formatArray(map.get("list"),
                new String[]{"travel_notes_id", "title", "image", "user_id", "member_nickname", "member_profile_image", "create_time"});
        // The server total and the running Size together decide in loadMore whether more pages
        // exist.
        Total = Integer.valueOf(map.get("total").toString());
        Size += listContact.size();
        insertDataCompat(listContact, Url, Type, Object);
        onRefreshComplete();
        dismissProgressDialog();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travel_notes;
    }

    @Override
    public void convertItem(Object Bean, UltimateRecycleHolder Holder, int RealPosition) {
        Map<String, Object> item = (Map<String, Object>) Bean;
        // An empty or "null" nickname is shown as an anonymous user.
        if (item.get("member_nickname").toString().equals("") || ("" + item.get("member_nickname")).equals("null")) {
            Holder.setText(R.id.tv_name, "匿名用户");
        } else {
            Holder.setText(R.id.tv_name, item.get("member_nickname"));
        }

        ImageUtils.showUrlImage(getApplicationContext(), "1", item.get("image").toString(), (ImageView) Holder.getView(R.id.img_travels));

        // icon_head is shown if the profile image fails to load.
        Glide.with(getContext()).load(item.get("member_profile_image").toString()).error(getResources().getDrawable(R.drawable.icon_head)).into((ImageView) Holder.getView(R.id.iv_portrait));
        Holder.setText(R.id.tv_title_travels, item.get("title").toString());
        Holder.setText(R.id.tv_time, item.get("create_time").toString());
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int i, int i1) {
        showOnLoadMore();
        // For example, a Total of 25 and a Size of 20 requests page mPage, while 20 and 20 only
        // ends the load-more spinner. The same scene filter as openUrl applies.
        if (Total > Size) {
            if (getArguments().get("have_id").toString().equals("1")) {
                openUrl(Cons.URL.BASE + "/notes/index", 0,
                        new RequestParams(new String[]{"token", "page", "scene_basic_id"}, new String[]{
                                getSessId(), mPage, getArguments().get("supplier_scene_id").toString()
                        }),
                        false, new Object[0]);
            } else {
                openUrl(Cons.URL.BASE + "/notes/index", 0,
                        new RequestParams(new String[]{"token", "page"}, new String[]{
                                getSessId(), mPage
                        }),
                        false, new Object[0]);
            }

        } else {
            getUltimateRecycler().onLoadMoreComplte();
        }
    }

    @Override
    public void onRecycleItemClickListener(Object O, View View, int Position, long Id, int Type) {
        Map<String, Object> item = (Map<String, Object>) O;
        Bundle Bundle = new Bundle();
        // The keys and values arrays are parallel: the session id pairs with sess_id and the note
        // id with travel_notes_id.
        Bundle.putStringArray("keys", new String[]{"sess_id", "travel_notes_id"});
        Bundle.putStringArray("values", new String[]{
                getSessId(), item.get("travel_notes_id").toString()});


        // Reuses UserAgreementFrag as the detail screen, giving it a title and the notes detail
        // URL along with the key/value bundle.
        replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"},
                new Object[]{"游记详情", Cons.URL.BASE + "/notes/detail"}).appendArguments(Bundle), true);

    }
}
