/*
 * Shows customer-service phone numbers grouped by category in an expandable list with
 * pull-to-refresh. openUrl fetches the groups, and the reply is parsed into group maps stored in
 * mGroup. For each group index, that group's phone entries go into mChildren. The adapter holds
 * the same list and map objects, so both are refilled in place and every group is expanded
 * afterwards. A reply with request id 1 only triggers a reload, and connection errors use the
 * default handling only for request id 0.
 */
package com.solmeza.flyinghorse.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadExpandListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.IconFontTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceCallFrag extends UltimateNetFrag implements OnRefreshListener {

    private ReloadExpandListView lv;
    private Adapter adapter;
    /**
     * A raw list of group maps; mChildren maps each group's index in this list to that group's
     * phone entries.
     */
    private List mGroup;
    private Map<Integer, List> mChildren;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("客服电话");
        setOnFlexibleClickListener();
        mGroup = new ArrayList();
        mChildren = new HashMap<Integer, List>();
        // The adapter receives these very collections, so onConnComplete must clear and refill
        // them rather than assign new ones.
        adapter = new Adapter(getActivity(), mGroup, mChildren, R.layout.item_service_title, R.layout.item_service_call_content);
        lv = (ReloadExpandListView) findViewById(R.id.ultimate_abs_list_view);
        lv.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow.
        lv.setGroupIndicator(null);
        lv.setOnRefreshListener(this);
        lv.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        openUrl(Cons.URL.BASE + "/customer/phone", 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int requestId, Object[] params) {
        if (requestId == 1) {
            // Request id 1 does not parse anything and just starts a new fetch.
            openUrl();
        } else {
            // The old content is cleared and the adapter notified first, so stale rows disappear
            // even when the new reply holds no groups.
            mGroup.clear();
            mChildren.clear();
            adapter.notifyDataSetChanged();
            List<Map<String, Object>> groups = JsonFormat.formatArray(result, new String[]{"icon", "name", "phone_data", "customer_phone_type_id"});
            // Phones are first collected by group index i and then copied under the same index, so
            // mChildren key j always matches mGroup position j.
            Map<Integer, List<Map<String, Object>>> mChild = new HashMap<Integer, List<Map<String, Object>>>();
            for (int i = 0; i < groups.size(); i++) {
                List<Map<String, Object>> phones = JsonFormat.formatArray(groups.get(i).get("phone_data"), new String[]{"customer_phone_id", "title", "number", "customer_phone_type_id"});
                mChild.put(i, phones);
            }
            for (int j = 0; j < groups.size(); j++) {
                mGroup.add(groups.get(j));
                mChildren.put(j, mChild.get(j));
            }
            adapter.notifyDataSetChanged();
            // Groups are expanded only after notifyDataSetChanged so that the list view already
            // knows about them.
            for (int g = 0; g < mGroup.size(); g++) {
                lv.getAbsListView().expandGroup(g);
            }
            lv.onRefreshComplete();
            dismissProgressDialog();
        }
    }

    @Override
    public void onConnError(String error, int requestId, Object[] params) {
        // Errors for any request id other than 0 are ignored without calling the base handler.
        if (requestId == 0) {
            super.onConnError(error, requestId, params);
        }
    }

    private class Adapter extends CommonExpandAdapter {

        public Adapter(Context ctx, List group, Map child, int groupLayoutRes, int childLayoutRes) {
            super(ctx, group, child, groupLayoutRes, childLayoutRes);
        }

        @Override
        public void convertGroup(Object group, UltimateHolder holder, int groupPosition, boolean isExpanded) {
            Map<String, Object> it = (Map<String, Object>) group;
            holder.setText(R.id.tv_name, it.get("name").toString());
            IconFontTextview icon = (IconFontTextview) holder.getView(R.id.ictv_icon);
            String s = it.get("icon").toString();
            // The icon value is matched by substring against the listed codes in order, and the
            // first match picks the string resource; a value matching none shows the same glyph as
            // e6ef.
            if(s.contains("e646")){
                icon.setText(getString(R.string.e646));
            }else if(s.contains("e6a7")){
                icon.setText(getString(R.string.e6a7));
            }else if(s.contains("e604")){
                icon.setText(getString(R.string.e604));
            }else if(s.contains("e679")){
                icon.setText(getString(R.string.e679));
            }else if(s.contains("e613")){
                icon.setText(getString(R.string.e613));
            }else if(s.contains("e6ef")){
                icon.setText(getString(R.string.e6ef));
            }else if(s.contains("e6ad")){
                icon.setText(getString(R.string.e6ad));
            }else{
                icon.setText(getString(R.string.e6ef));
            }
            // Group rows never show the "more" arrow.
            holder.setVisibility(R.id.img_more, View.GONE);
        }

        @Override
        public void convertChild(Object child, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
            final Map<String, Object> it = (Map<String, Object>) child;
            // The title is followed by a full-width colon, with the number shown in its own view.
            holder.setText(R.id.tv_name, it.get("title") + "：");
            TextView tvTel = (TextView) holder.getView(R.id.tv_tel);
            // setFlags replaces all paint flags, so anti-aliasing is enabled again right after.
            tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvTel.getPaint().setAntiAlias(true);
            tvTel.setText(it.get("number").toString());
            tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // it is captured as the map for this row, so each listener dials the number of
                    // the row it was bound with.
                    Uri data = Uri.parse("tel:" + it.get("number").toString());
                    intent.setData(data);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the same full fetch as the first load.
        openUrl();
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_service;
    }
}
