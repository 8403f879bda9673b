/*
 * Adds sticky section headers to the recycler fragment. It always supplies an adapter built with
 * an empty header-data map and a header layout, so the parent's fallback adapter is never created.
 * After the parent's setup, it adds a StickyRecyclerHeadersDecoration over that adapter. Header
 * binding and header ids go to abstract hooks that subclasses implement.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UltimateRecyclerHeaderFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateRecyclerFrag<Adapter, Data> implements HeaderListFragImp<Data> {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The parent setup must run first, because getAdapter is null until it calls setAdapter.
        // The decoration wraps the adapter present at this point.
        super.initEvent(savedInstanceState);
        addItemDecoration(new StickyRecyclerHeadersDecoration(getAdapter()));
    }

    public void setOnHeaderClickListener(UltimateRecycleAdapter.OnHeaderClickListener listener) {
        getAdapter().setOnHeaderClickListener(listener);
    }

    public void setOnHeaderLongClickListener(UltimateRecycleAdapter.OnHeaderLongClickListener listener) {
        getAdapter().setOnHeaderLongClickListener(listener);
    }

    @Override
    public Adapter buildAdapter() {
        // This never returns null, so the parent always uses this adapter. getHeaderItemViewRes is
        // therefore called during initEvent, and the list and header map start empty.
        return (Adapter) new SimpleHeaderListAdapter(getContext(), new ArrayList<Data>(), getItemViewRes(), new HashMap<Integer, Data>(), getHeaderItemViewRes());
    }

    @Override
    public void insertAllData(List<Data> data, Map<Integer, Data> headerData, boolean isClean) {
        // Passes the rows, the header data and the isClean flag to the adapter in a single
        // insertAll call.
        getAdapter().insertAll(data, headerData, isClean);
    }

    /**
     * Extends the parent's inner adapter, so item view types, holders and binding still go to the
     * parent hooks. Only header binding and header ids are added.
     */
    class SimpleHeaderListAdapter extends UltimateRecyclerFrag<Adapter, Data>.SimpleRecyclerAdapter {
        public SimpleHeaderListAdapter(Context context, List<Data> data, int layoutResId, Map<Integer, Data> customHeaderData, int customHeaderLayoutId) {
            super(context, data, layoutResId, customHeaderData, customHeaderLayoutId);
        }

        @Override
        protected void convertHeader(Data data, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerHeaderFrag.this.convertHeaderItem(data, holder, position);
        }

        @Override
        protected long convertHeaderId(int position, Data data) {
            // The id returned here decides grouping: rows with equal header ids share one sticky
            // header.
            return UltimateRecyclerHeaderFrag.this.convertHeaderItemId(position, data);
        }
    }

    /**
     * CustomHeader条目布局资源Id
     *
     * @return ResId
     */
    protected abstract int getHeaderItemViewRes();

    /**
     * 转化headerItem
     *
     * @param data     header条目数据
     * @param holder   条目View
     * @param position 此条目在所在List中的位置
     */
    protected abstract void convertHeaderItem(Data data, UltimateRecycleHolder holder, int position);

    /**
     * 转化headerItemId
     *
     * @param position 此条目在所在List中的位置
     * @param data     header条目数据
     * @return headerid
     */
    protected abstract long convertHeaderItemId(int position, Data data);
}
