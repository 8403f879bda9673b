/*
 * A RecyclerView that keeps one adapter observer on whatever adapter is current. Every data
 * change, adapter swap or setEmptyView call re-runs checkIfEmpty, which shows either the list or
 * the empty view.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 适配器没有条目时显示空视图（setEmptyView）的 RecyclerView；随适配器数据变化切换。
 */
public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    /**
     * Moves and item updates do not change the count, so only full changes, insertions and
     * removals trigger a check.
     */
    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The old adapter must be read before super.setAdapter replaces it. Unregistering it stops
        // its later changes from toggling this view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        // Checks right away so that the new adapter's current count applies. With a null adapter
        // the check returns and the visibility stays as it was.
        checkIfEmpty();
    }

    /**
     * 有适配器后：没有条目显示空视图、隐藏列表，否则反过来。还没有适配器时保持布局里的初始状态。
     */
    private void checkIfEmpty() {
        Adapter adapter = getAdapter();
        // Both the empty view and an adapter are needed before visibility is touched, so the two
        // setters may be called in either order.
        if (mEmptyView == null || adapter == null) {
            return;
        }
        boolean empty = adapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
