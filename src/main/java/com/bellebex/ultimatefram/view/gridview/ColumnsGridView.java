/*
 * Base for grids that wrap their adapter so they can lay out full-row cells. The wrapper needs to
 * know how many columns the grid has. That count is pushed to it whenever setNumColumns runs and
 * after every measure pass. The wrapper only notifies when the count actually changes, which
 * re-lays the grid. The wrapper also relays the inner adapter's change and invalidate events.
 * releaseWrapper must run before a new wrapper is made, otherwise the old observer stays
 * registered on the inner adapter.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * HeaderGridView 与 StickyHeaderGridView 的共同部分：原适配器由包装适配器排成格子，
 * 列数定下或改变时（AUTO_FIT 在测量后才定）包装适配器按新列数重排。
 */
abstract class ColumnsGridView<W extends ColumnsGridView.WrapperAdapter<?>> extends GridView {

	/**
	 * Package-visible so subclasses can create it and test it for null; null means the plain
	 * adapter is set directly.
	 */
	W mWrapper;
	/**
	 * The value passed to setNumColumns. AUTO_FIT is negative, so only a positive value counts as
	 * an explicit count.
	 */
	private int mRequestedColumns;

	ColumnsGridView(Context context) {
		super(context);
	}

	ColumnsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	ColumnsGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 换适配器前调用：旧的包装适配器不再监听原适配器
	 */
	void releaseWrapper() {
		if (mWrapper != null) {
			mWrapper.release();
			mWrapper = null;
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// GridView 的构造方法也会调用这里，此时字段尚未初始化
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
		// The null check also covers the call made from GridView's constructor, before any wrapper
		// exists.
		if (mWrapper != null) {
			mWrapper.setColumns(getColumns());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// AUTO_FIT 时列数在测量后才确定
		if (mWrapper != null) {
			mWrapper.setColumns(getColumns());
		}
	}

	int getColumns() {
		// An explicit count wins. Otherwise GridView's current count is used, floored at 1 so the
		// wrapper's divisions and modulo by mColumns never see zero.
		if (mRequestedColumns > 0) {
			return mRequestedColumns;
		}
		return Math.max(1, getNumColumns());
	}

	/**
	 * 包装原适配器的适配器：原适配器的变化与列数的变化都经 notifyDataSetChanged / notifyDataSetInvalidated 传出。
	 */
	abstract static class WrapperAdapter<A extends ListAdapter> extends BaseAdapter {
		final A mInner;
		int mColumns;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		WrapperAdapter(A inner, int columns) {
			mInner = inner;
			mColumns = columns;
			// Registered on construction and removed only by release(). A wrapper that is dropped
			// without release keeps receiving the inner adapter's events.
			mInner.registerDataSetObserver(mObserver);
		}

		void release() {
			mInner.unregisterDataSetObserver(mObserver);
		}

		void setColumns(int columns) {
			// Equal values are ignored, so the call made on every onMeasure does not keep firing
			// notifications and relayouts.
			if (columns != mColumns) {
				mColumns = columns;
				notifyDataSetChanged();
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header and filler cells are disabled, so AbsListView must ask isEnabled for each
			// position.
			return false;
		}
	}
}
