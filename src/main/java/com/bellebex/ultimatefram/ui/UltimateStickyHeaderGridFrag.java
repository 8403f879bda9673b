/*
 * A fragment that shows a reloadable grid with sticky headers, wrapped by a view found in a fixed
 * layout. initView finds that wrapper; initEvent then builds the adapter, or a fallback inner
 * adapter, and sets it before the parent setup runs. Most methods forward to the wrapper mGv or to
 * the adapter. Subclasses provide the header layout, header ids, header binding and item binding.
 * Network callbacks end a running refresh, and an error during a refresh also clears the data.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

public abstract class UltimateStickyHeaderGridFrag<Adapter extends StickyHeaderGridAdapter<Data>, Data> extends UltimateNetFrag implements
        AbsStickyHeaderGridViewFragImp<Adapter, Data> {
    /**
     * Wrapper view found in initView. Setters such as setNumColumns use it directly, so they need
     * initView to have run.
     */
    private ReloadStickyHeaderGridView mGv;
    /**
     * Adapter from setAdapter; the data methods all act on it.
     */
    private Adapter mAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheadergridview;
    }

    @Override
    public void initView() {
        mGv = (ReloadStickyHeaderGridView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();
        // Unlike the recycler fragment, no default empty view is installed when the hook adds
        // none.
        buildEmptyView();
        Adapter adapter = buildAdapter();
        if (adapter == null) {
            // The fallback adapter starts empty and takes both the item layout and the header
            // layout from the subclass.
            adapter = (Adapter) new SimpleGridAdapter(getContext(), new ArrayList<Data>(), getItemViewRes(), getHeaderItemViewRes());
        }
        setAdapter(adapter);
        super.initEvent(savedInstanceState);
    }

    @Override
    public void buildEmptyView() {
    }

    public void setNumColumns(int numColumns) {
        mGv.setNumColumns(numColumns);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mGv.setHorizontalSpacing(horizontalSpacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        mGv.setVerticalSpacing(verticalSpacing);
    }

    @Override
    public Adapter buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mGv.setAdapter(mAdapter = adapter);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView() {
        // Returns the grid inside the wrapper, not the wrapper itself. The unchecked cast moves
        // any type mismatch to the caller.
        return (HLV) mGv.getAbsListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) mGv;
    }

    @Override
    public void setEmptyView(int resId) {
        mGv.setEmptyView(resId);
    }

    @Override
    public void setEmptyView(View view) {
        mGv.setEmptyView(view);
    }

    @Override
    public void addParallaxHeaderView(View view) {
    }

    @Override
    public View getEmptyView() {
        return mGv.getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        mGv.addHeaderView(view);
    }

    @Override
    public void addFooterView(View view) {
        mGv.addFooterView(view);
    }

    @Override
    public void removeHeaderView(View view) {
        mGv.removeHeaderView(view);
    }

    @Override
    public void removeFooterView(View view) {
        mGv.removeFooterView(view);
    }

    @Override
    public ArrayList<View> getHeaderViewList() {
        return null;
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        return null;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // This colours the wrapper, while setListBackgroundColor colours the inner grid from
        // getStickyHeaderGridView.
        mGv.setBackgroundColor(bgColor);
    }

    @Override
    public void setListBackgroundColor(int listBgColor) {
        getStickyHeaderGridView().setBackgroundColor(listBgColor);
    }

    @Override
    public boolean isRefresh() {
        return mGv.isRefresh();
    }

    @Override
    public void autoRefresh() {
        mGv.autoRefresh();
    }

    @Override
    public void backgroundRefresh() {
        mGv.backgroundRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return mGv.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean isEnable) {
        mGv.setRefreshEnable(isEnable);
    }

    @Override
    public void onRefreshComplete() {
        mGv.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener mRefreshListener) {
        // Registers through the wrapper's addOnRefreshListener.
        mGv.addOnRefreshListener(mRefreshListener);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Data data) {
        mAdapter.addDatum(data);
    }

    @Override
    public void insertAllData(List<Data> data) {
        // The single-argument form forwards with isClean false.
        insertAllData(data, false);
    }

    @Override
    public void insertAllData(List<Data> data, boolean isClean) {
        mAdapter.addAllDatum(data, isClean);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Data data) {
        mAdapter.itemChange(position, data);
    }

    protected class SimpleGridAdapter extends StickyHeaderGridAdapter<Data> {

        public SimpleGridAdapter(Context context, List<Data> data, int itemResourceId, int headerResourceId) {
            super(context, data, itemResourceId, headerResourceId);
        }

        @Override
        protected long convertHeaderId(Data data, int position) {
            // Header ids come from genHeaderId; note its argument order is data first, then
            // position.
            return genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Data data, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertHeaderItem(data, holder, position);
        }

        @Override
        public void convert(Data data, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertItem(data, holder, position);
        }
    }

    /**
     * CustomHeader栏目布局资源Id
     *
     * @return ResId
     */
    protected abstract int getHeaderItemViewRes();

    /**
     * header栏目id
     *
     * @param data
     * @param position
     * @return
     */
    protected abstract long genHeaderId(Data data, int position);

    /**
     * 转化headerItem栏目
     *
     * @param data
     * @param holder
     * @param position
     */
    protected abstract void convertHeaderItem(Data data, Holder holder, int position);

    /**
     * 转化Item条目
     *
     * @param data
     * @param holder
     * @param position
     */
    protected abstract void convertItem(Data data, Holder holder, int position);

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // These listeners are standard AdapterView types attached to the wrapper, not to the
        // adapter as in the recycler fragment.
        mGv.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        mGv.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener headerItemClickListener) {
        mGv.setOnHeaderItemClickListener(headerItemClickListener);
    }

    @Override
    public void onConnComplete(String tag, int code, Object... ext) {
        // Checks only whether a refresh is running; there is no isRefreshEnable test here.
        if (mGv.isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String tag, int code, Object... ext) {
        // Outside a refresh, an error causes no change to the grid.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }
}
