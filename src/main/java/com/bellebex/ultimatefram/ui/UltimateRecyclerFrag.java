/*
 * A fragment that shows a refreshable recycler list whose view comes from a fixed layout. initView
 * must run before initEvent, because every helper reaches the view through getUltimateRecycler(),
 * which reads mRv. initEvent sets up the empty view, the layout manager and the adapter, and only
 * then calls the parent's setup. When buildAdapter returns null, an inner adapter sends view type,
 * holder creation and item binding back to this fragment's hooks. Network callbacks end a pull
 * refresh; on error they clear the list during a refresh and otherwise report a load-more failure.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UltimateRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateNetFrag implements
        RecyclerFragImp<Adapter, Data> {
    /**
     * Refresh view found in initView. It is null before that, so every method that goes through
     * getUltimateRecycler needs initView to have run.
     */
    private UltimateRefreshRecyclerView mRv;
    /**
     * Adapter from the last setAdapter call. Data, click and span-lookup calls all read it, so
     * they need initEvent to have set it.
     */
    private Adapter mAdapter;

    @Override
    protected int setContentView() {
        return R.layout.lay_simple_ultimate_refresh_recycle_view;
    }

    @Override
    protected void initView() {
        mRv = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        initFlexibleBar();
        buildEmptyView();
        // buildEmptyView is the subclass hook for installing an empty view. If it installed none,
        // a progress-bar layout is used instead.
        if (getEmptyView() == null) {
            setEmptyView(R.layout.empty_progressbar);
        }
        // The layout manager is set before the adapter. This works because the grid span lookup
        // reads mAdapter at layout time, not when it is created.
        setHasFixedSize(false);
        setLayoutManager(genLayoutManager());
        Adapter adapter = buildAdapter();
        if (adapter == null) {
            // The fallback adapter starts with an empty list and the subclass's item layout. It is
            // an inner class, so its callbacks reach this fragment. The unchecked cast requires
            // the Adapter type argument to accept SimpleRecyclerAdapter.
            adapter = (Adapter) new SimpleRecyclerAdapter(getContext(), new ArrayList<>(), getItemViewRes());
        }
        //设置默认的Adapter
        setAdapter(adapter);
        // The parent setup runs last, so anything it triggers already finds the adapter and layout
        // manager in place.
        super.initEvent(savedInstanceState);
    }

    @Override
    public Adapter buildAdapter() {
        return null;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public RecyclerView.LayoutManager genLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The field is assigned inside the call, so getAdapter and the data methods use the same
        // instance the view displays.
        getUltimateRecycler().setAdapter(mAdapter = adapter);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public final void showEmptyView() {
        getUltimateRecycler().showEmptyView();
    }

    @Override
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        getUltimateRecycler().setItemAnimator(animator);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        return getUltimateRecycler().getItemAnimator();
    }

    @Override
    public void setAnimAddDuration(long duration) {
        getItemAnimator().setAddDuration(duration);
    }

    @Override
    public void setAnimRemoveDuration(long duration) {
        getItemAnimator().setRemoveDuration(duration);
    }

    @Override
    public void setHasFixedSize(boolean hasFixedSize) {
        getUltimateRecycler().setHasFixedSize(hasFixedSize);
    }

    @Override
    public void addParallaxHeaderView(View view) {
        getUltimateRecycler().setParallaxHeader(view);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        // For grid managers, header and footer positions span the full row. With spanCount 3, a
        // header at position 0 gets span 3 and fills the row, while each item gets 1, so three
        // items share a row.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) manager;
            final int spanCount = layoutManager.getSpanCount();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mAdapter.isHeaderOfFooter(position) ? spanCount : 1;
                }
            });
        }
        getUltimateRecycler().setLayoutManager(manager);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return getUltimateRecycler().getLayoutManager();
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Reads the inner RecyclerView field directly. addOnItemTouchListener registers its
        // listener there, not on the wrapper.
        return getUltimateRecycler().mRecyclerView;
    }

    @Override
    public <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler() {
        // The unchecked cast lets callers receive a subtype. If the requested type does not match
        // the real view, a ClassCastException is thrown at the call site.
        return (UR) mRv;
    }

    @Override
    public void removeCurrentItemDecoration() {
        // Removes only the decoration that the wrapper currently reports as current; any other
        // added decorations stay.
        getUltimateRecycler().removeItemDecoration(getUltimateRecycler().getCurrentItemDecoration());
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        getUltimateRecycler().addItemDecoration(itemDecoration);
    }

    @Override
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return getUltimateRecycler().getCurrentItemDecoration();
    }

    @Override
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return getUltimateRecycler().getItemDecorations();
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        getUltimateRecycler().removeItemDecoration(itemDecoration);
    }

    @Override
    public void setOnItemClickListener(final UltimateRecycleAdapter.OnItemClickListener<Data> itemClickListener) {
        mAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(final UltimateRecycleAdapter.OnItemLongClickListener<Data> itemLongClickListener) {
        mAdapter.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void showOnLoadMore() {
        getUltimateRecycler().onLoadMore();
    }

    @Override
    public void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener listener) {
        getUltimateRecycler().setOnLoadMoreListener(listener);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        getUltimateRecycler().setScrollViewCallbacks(callbacks);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        getUltimateRecycler().addOnScrollListener(scrollListener);
    }

    @Override
    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener touchListener) {
        getRecyclerView().addOnItemTouchListener(touchListener);
    }

    @Override
    public final void setEmptyView(int resId) {
        // Every resource-based empty view is installed with EMPTY_KEEP_HEADER, so the header stays
        // shown alongside it.
        getUltimateRecycler().setEmptyView(resId, UltimateRecyclerView.EMPTY_KEEP_HEADER);
    }

    @Deprecated
    @Override
    public final void setEmptyView(View view) {
        // This overload only logs an error and leaves the empty view unchanged; the resource-id
        // overload is the one that installs a view.
        UltimateLogger.e("Use setEmptyView(int) method!");
    }

    @Override
    public View getEmptyView() {
        return getUltimateRecycler().getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        // A null view is ignored here and in addFooterView.
        if (view != null) getUltimateRecycler().setNormalHeader(view);
    }

    @Override
    public void addFooterView(View view) {
        if (view != null) getUltimateRecycler().addFooterView(view);
    }

    @Override
    public void removeFooterView(View view) {

    }

    @Override
    public void removeHeaderView(View view) {
        getAdapter().setCustomHeaderView(null);
    }

    @Override
    public ArrayList<View> getHeaderViewList() {
        ArrayList<View> headerViews = new ArrayList<>();
        // The returned list always holds exactly one entry, whatever the wrapper's getHeaderView
        // returns.
        headerViews.add(getUltimateRecycler().getHeaderView());
        return headerViews;
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        return getUltimateRecycler().getFooterViewList();
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        getUltimateRecycler().setBackgroundColor(bgColor);
    }

    @Override
    public void setListBackgroundColor(int listBgColor) {
        getUltimateRecycler().setRecylerViewBackgroundColor(listBgColor);
    }

    @Override
    public boolean isRefresh() {
        return getUltimateRecycler().isRefresh();
    }

    @Override
    public void autoRefresh() {
        // Starting and stopping a refresh share one switch: autoRefresh(true) starts it, and
        // onRefreshComplete passes false to end it.
        getUltimateRecycler().autoRefresh(true);
    }

    @Override
    public void backgroundRefresh() {
        getUltimateRecycler().backgroundRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return getUltimateRecycler().isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean isEnable) {
        getUltimateRecycler().setRefreshEnable(isEnable);
    }

    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().autoRefresh(false);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener mRefreshListener) {
        getUltimateRecycler().setDefaultOnRefreshListener(mRefreshListener);
    }

    @Override
    public void clearData() {
        mAdapter.clear();
    }

    @Override
    public void insertData(Data data) {
        mAdapter.insert(data);
    }

    @Override
    public void insertAllData(List<Data> data) {
        mAdapter.insertAll(data);
    }

    @Override
    public void insertAllData(List<Data> data, boolean isClean) {
        mAdapter.insertAll(data, isClean);
    }

    @Override
    public void itemRemove(int position) {
        mAdapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Data data) {
        mAdapter.itemChange(position, data);
    }

    @Override
    public void onConnComplete(String tag, int code, Object... ext) {
        // The refresh indicator is stopped only when refresh is enabled and currently running. A
        // completed load-more leaves the refresh state alone.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String tag, int code, Object... ext) {
        // An error during a refresh stops the indicator and drops the old rows. Any other error is
        // treated as a failed load-more and reported to the wrapper.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            getUltimateRecycler().onLoadMoreError(null);
        }
    }

    /**
     * Routes a page of results. A null or empty list goes to onConnError. A non-empty list
     * replaces the content during a refresh and is appended otherwise. Example: a refresh
     * returning 10 rows ends the refresh, clears the list and inserts 10. A later page of 10 while
     * not refreshing appends them, for 20 in total.
     */
    protected void insertDataCompat(List<Data> data, String tag, int code, Object[] ext) {
        if (UltimateUtils.isCollectionEmpty(data)) {
            onConnError(tag, code, ext);
        } else {
            if (isRefresh()) {
                onRefreshComplete();
                clearData();
            }
            insertAllData(data);
        }
    }

    /**
     * Non-static inner adapter, so each instance is tied to the fragment that created it and calls
     * its hooks.
     */
    protected class SimpleRecyclerAdapter extends UltimateRecycleAdapter<Data> {
        public SimpleRecyclerAdapter(Context context, List<Data> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        public SimpleRecyclerAdapter(Context context, List<Data> data, int layoutResId, Map<Integer, Data> customHeaderData, int customHeaderLayoutId) {
            super(context, data, layoutResId, customHeaderData, customHeaderLayoutId);
        }

        @Override
        protected int getViewType(int position) {
            return UltimateRecyclerFrag.this.getViewType(position, getItem(position));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            // The fragment hook gets the first chance to create a holder. A null result falls back
            // to the base adapter's own holder creation.
            RecyclerView.ViewHolder holder = UltimateRecyclerFrag.this.onCreateHolder(parent, viewType, (Adapter) this);
            if (holder == null) {
                holder = super.onCreateUltimateHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        protected void convert(Data data, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerFrag.this.convertItem(data, holder, position);
        }
    }

    /**
     * Binds one row's data into its holder; every subclass must supply it.
     */
    protected abstract void convertItem(Data data, UltimateRecycleHolder holder, int position);

    /**
     * The default gives every row view type 0, so only one layout is used unless a subclass
     * overrides it.
     */
    protected int getViewType(int position, Data data) {
        return 0;
    }

    /**
     * The default returns null, which makes the inner adapter build its standard holder.
     */
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, Adapter adapter) {
        return null;
    }
}
