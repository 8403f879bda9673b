/*
 * Extends the library's UltimateRecyclerView with pull-to-refresh, a load-more footer and a record
 * of added item decorations, plus accessors that reach into the adapter for header, footer and
 * load-more views. For load-more, setOnLoadMoreListener must run after an adapter is set. It wraps
 * the caller's listener in LoadMoreListenerInner and inflates a footer, whose progress bar and
 * text the caller then drives through onLoadMore, onLoadMoreError and onLoadMoreComplte. For
 * refresh, setDefaultOnRefreshListener installs either a plain swipe listener or
 * MySwipeRefreshListener. The mIsRefresh flag is shared by that listener, autoRefresh and
 * backgroundRefresh. Two private superclass fields are reached through reflection.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.VerticalSwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 支持上下拉刷新的RecyclerView
 */
public class UltimateRefreshRecyclerView extends UltimateRecyclerView {

    /**
     * Set to true by autoRefresh(true), backgroundRefresh and a swipe, and set to false only by
     * autoRefresh(false).
     */
    protected boolean mIsRefresh;

    /**
     * Read only inside setDefaultOnRefreshListener, so changing it after a listener is installed
     * does not disable an already enabled swipe layout.
     */
    protected boolean mRefreshEnable = true;

    /**
     * Assigned only in setOnLoadMoreListener; onLoadMore and onLoadMoreComplte dereference this
     * and mFooterText, so they need that call to have found an adapter first.
     */
    private ProgressBar mFooterProBar;

    public TextView mFooterText;

    private OnRefreshListener mRefreshListener;

    /**
     * Mirrors the decorations added through this class in the same order as RecyclerView holds
     * them; created lazily on the first add.
     */
    private List<RecyclerView.ItemDecoration> mItemDecorations;

    private RecyclerView.ItemDecoration mCurrentItemDecoration;


    public UltimateRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the superclass setup, then adds the default vertical divider, so the decoration list
     * starts with one entry.
     */
    protected void initViews() {
        super.initViews();
        addItemDividerDecoration(getContext());
    }

    @Override
    public void addItemDividerDecoration(Context context) {
        // 1: vertical list
        addItemDecoration(new DividerItemDecoration(context, 1));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // An index of -1 means append, as in RecyclerView, and the overload below appends to the
        // mirror list in the same case.
        addItemDecoration(decor, -1);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor, int index) {
        // The superclass call comes first, so RecyclerView's list and mItemDecorations receive the
        // decoration at the same index; mCurrentItemDecoration is the most recently added one,
        // whatever its index.
        super.addItemDecoration(decor, index);
        if (mItemDecorations == null) {
            mItemDecorations = new ArrayList<>();
        }
        if (index < 0) {
            mItemDecorations.add(decor);
        } else {
            // ArrayList.add throws IndexOutOfBoundsException when index exceeds the current size.
            mItemDecorations.add(index, decor);
        }
        mCurrentItemDecoration = decor;
    }

    /**
     * 当前的ItemDecoration
     */
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return mCurrentItemDecoration;
    }

    /**
     * 所有ItemDecoration
     */
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return mItemDecorations;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * 滚动到指定位置
     *
     * @param position 索引值
     */
    public void setSelection(int position) {
        // Throws a NullPointerException when no layout manager is set.
        getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        RecyclerView.Adapter adapter = getAdapter();
        // Nothing happens unless the current adapter is an UltimateViewAdapter, so the adapter
        // must be assigned before calling this.
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            // The wrapper adjusts the item count before it reaches the caller's listener.
            super.setOnLoadMoreListener(new LoadMoreListenerInner(loadMoreListener));
            View loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, null);
            setLoadMoreView(loadMoreView);
            mFooterProBar = (ProgressBar) loadMoreView.findViewById(R.id.pro_bar);
            mFooterText = (TextView) loadMoreView.findViewById(R.id.tv_footer);
            UltimateViewAdapter ultimateViewAdapter = (UltimateViewAdapter) adapter;
            // The footer is handed to the adapter and its custom-view flag is turned on;
            // notifyDataSetChanged then rebinds so the footer row appears.
            ultimateViewAdapter.setCustomLoadMoreView(loadMoreView);
            reenableLoadmore();
            ultimateViewAdapter.enabled_custom_load_more_view = true;
            ultimateViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setParallaxHeader(View view) {
        super.setParallaxHeader(view);
        RecyclerView.Adapter adapter = getAdapter();
        // The wrapper is read only after super.setParallaxHeader has run, because that call builds
        // it.
        CustomRelativeWrapper headerWrapperView = getHeaderWrapperView();
        if (headerWrapperView != null && adapter != null && adapter instanceof UltimateViewAdapter) {
            ((UltimateViewAdapter) adapter).setCustomHeaderView(headerWrapperView);
        }
    }

    //获取HeaderView
    private CustomRelativeWrapper getHeaderWrapperView() {
        try {
            // Reads the superclass's private mHeader field; any failure, such as a missing field
            // or a wrong type, is printed and yields null, and then setParallaxHeader skips the
            // adapter.
            Field mheader = UltimateRecyclerView.class.getDeclaredField("mHeader");
            mheader.setAccessible(true);
            CustomRelativeWrapper header = (CustomRelativeWrapper) mheader.get(UltimateRefreshRecyclerView.this);
            return header;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public View getLoadMoreView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            UltimateViewAdapter ultimateViewAdapter = (UltimateViewAdapter) adapter;
            return ultimateViewAdapter.getCustomLoadMoreView();
        }
        return null;
    }

    public void addFooterView(View view) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) adapter).addFooterView(view);
        }
    }

    public ArrayList<View> getFooterViewList() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateRecycleAdapter) {
            return ((UltimateRecycleAdapter) adapter).getFooterViewList();
        }
        return null;
    }

    public View getHeaderView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof UltimateViewAdapter) {
            View header = ((UltimateViewAdapter) adapter).getCustomHeaderView();
            // Returns the first child of the wrapper, not the wrapper itself.
            return header == null ? null : ((CustomRelativeWrapper) header).getChildAt(0);
        }
        return null;
    }

    public void onLoadMore() {
        mFooterProBar.setVisibility(View.VISIBLE);
        mFooterText.setText(R.string.text_load_more);
    }

    public void onLoadMoreError(String msg) {
        try {
            // Reads and clears the superclass's private isLoadingMore flag; when no load is in
            // progress, neither the flag nor the footer changes.
            Field isLoadingMore = UltimateRecyclerView.class.getDeclaredField("isLoadingMore");
            isLoadingMore.setAccessible(true);
            boolean loadingMore = isLoadingMore.getBoolean(UltimateRefreshRecyclerView.this);
            if (loadingMore) {
                isLoadingMore.setBoolean(UltimateRefreshRecyclerView.this, false);
                mFooterProBar.setVisibility(View.GONE);
                // An empty message, as UltimateUtils.isEmpty judges it, falls back to the no-more
                // text.
                mFooterText.setText(UltimateUtils.isEmpty(msg) ? getResources().getString(R.string.text_no_more) : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoadMoreComplte() {
        mFooterProBar.setVisibility(View.GONE);
        mFooterText.setText(getResources().getString(R.string.text_no_more));
    }

    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener onItemClickListener) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof UltimateRecycleAdapter) {
            ((UltimateRecycleAdapter) getAdapter()).setOnItemClickListener(onItemClickListener);
        }
    }

    private class LoadMoreListenerInner implements UltimateRecyclerView.OnLoadMoreListener {

        private final UltimateRecyclerView.OnLoadMoreListener mLoadMoreListener;

        public LoadMoreListenerInner(OnLoadMoreListener loadMoreListener) {
            mLoadMoreListener = loadMoreListener;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // The position is itemsCount minus 1, or minus 2 when a header is present: 11 items
            // with a header give 9. Only a positive result is forwarded, so a count of 1, or 2
            // with a header, never reaches the caller.
            int position = itemsCount - 1;
            final RecyclerView.Adapter adapter = getAdapter();
            if (adapter instanceof UltimateViewAdapter) {
                UltimateViewAdapter viewAdapter = (UltimateViewAdapter) adapter;
                if (viewAdapter.getCustomHeaderView() != null) {
                    position = itemsCount - 2;
                }
            }
            if (position > 0) {
                mLoadMoreListener.loadMore(position, maxLastVisiblePosition);
            }
        }
    }

    @Override
    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        setDefaultOnRefreshListener(null, onRefreshListener);
    }

    /**
     * When refreshListener is non-null, MySwipeRefreshListener is installed and the varargs are
     * ignored; otherwise the first vararg, or null, is set. Colours come from
     * defaultSwipeToDismissColors when it is non-empty, otherwise from the c_array_light resource.
     */
    public void setDefaultOnRefreshListener(OnRefreshListener refreshListener, SwipeRefreshLayout.OnRefreshListener... refreshListeners) {
        if (mRefreshEnable && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
            if (defaultSwipeToDismissColors != null && defaultSwipeToDismissColors.length > 0) {
                mSwipeRefreshLayout.setColorSchemeColors(defaultSwipeToDismissColors);
            } else {
                setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.c_array_light));
            }
            mRefreshListener = refreshListener;
            mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener == null ? (refreshListeners.length > 0 ? refreshListeners[0] : null) : new MySwipeRefreshListener());
        }
    }

    public void setFloatingButtonRes(int floatingButtonId) {
        mFloatingButtonId = floatingButtonId;
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        showFloatingButtonView();
    }

    /**
     * Unlike autoRefresh, this does not update mIsRefresh, so isRefresh can disagree with the
     * spinner.
     */
    @Deprecated
    public final void setRefreshing(final boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * Passing false both stops the spinner and clears mIsRefresh.
     */
    public void autoRefresh(final boolean refreshAnimation) {
        mIsRefresh = refreshAnimation;
        super.setRefreshing(mIsRefresh);
    }

    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        mRefreshEnable = refreshEnable;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }

    /**
     * Starts the custom listener's refresh without showing the swipe spinner.
     */
    public void backgroundRefresh() {
        mIsRefresh = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /**
     * Installed only when mRefreshListener is non-null, so the forward in onRefresh has a target.
     */
    private class MySwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        private Handler handler;

        @Override
        public void onRefresh() {
            mIsRefresh = true;
            if (handler == null) {
                // Created on the first swipe and reused; each later swipe removes the pending stop
                // so that only one timer is active.
                handler = new Handler();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            // Acts as a fallback: if mIsRefresh is still true after 5000 ms, the spinner is
            // stopped and the flag is cleared.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mIsRefresh)
                        autoRefresh(false);
                }
            }, 5000);
            mRefreshListener.onRefresh();
        }

    }

}
