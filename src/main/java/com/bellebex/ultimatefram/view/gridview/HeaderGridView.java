/*
 * Lays header views as full-width rows above a grid's items. Each header is wrapped in a
 * FullRowCell. When an adapter is set and at least one header exists, a HeaderAdapter wraps it and
 * reserves headers × columns positions at the start. The first cell of each header row shows the
 * FullRowCell, and the other cells in that row show RowFillers. Adding a header after the adapter
 * is set either notifies the existing wrapper or re-sets the adapter so it gets wrapped.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加头部 View 的 GridView：每个头部独占一整行，排在所有条目之前。
 * 有头部时适配器被包装，条目的 position 从头部所占格数之后开始（与 ListView 的头部一致），
 * getItemAtPosition 对头部格返回 null，头部格不可点击。
 */
public class HeaderGridView extends ColumnsGridView<HeaderGridView.HeaderAdapter> {

	private final List<GridRowCells.FullRowCell> mHeaderCells = new ArrayList<>();
	private ListAdapter mAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addHeaderView(View view) {
		final GridRowCells.FullRowCell cell = new GridRowCells.FullRowCell(this);
		cell.setContent(view);
		mHeaderCells.add(cell);
		// The wrapper computes header cells from mHeaderCells on each call, so a notify is enough
		// to add the new row.
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		} else if (mAdapter != null) {
			// This is the first header while a plain adapter is set; re-setting it creates the
			// wrapper.
			setAdapter(mAdapter);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		releaseWrapper();
		mAdapter = adapter;
		// With no headers the plain adapter is used, so positions match the inner adapter
		// directly.
		if (adapter != null && !mHeaderCells.isEmpty()) {
			mWrapper = new HeaderAdapter(adapter);
			super.setAdapter(mWrapper);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * 头部行在前、原适配器条目在后的包装适配器
	 */
	class HeaderAdapter extends WrapperAdapter<ListAdapter> {

		HeaderAdapter(ListAdapter inner) {
			super(inner, getColumns());
		}

		private int headerCellCount() {
			// For example, 2 headers in 3 columns take 6 cells, so the first item sits at position
			// 6.
			return mHeaderCells.size() * mColumns;
		}

		@Override
		public int getCount() {
			return headerCellCount() + mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			final int index = position - headerCellCount();
			// For example, with 6 header cells, position 7 maps to inner index 1 and position 4
			// returns null.
			return index >= 0 ? mInner.getItem(index) : null;
		}

		@Override
		public long getItemId(int position) {
			final int index = position - headerCellCount();
			// Header and filler cells report id -1, which matches no inner item.
			return index >= 0 ? mInner.getItemId(index) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			final int index = position - headerCellCount();
			return index >= 0 && mInner.isEnabled(index);
		}

		@Override
		public int getViewTypeCount() {
			// One extra type is added for fillers. Inner types are 0..n-1, so n is free and
			// fillers are recycled only among themselves.
			return mInner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			final int index = position - headerCellCount();
			if (index >= 0) {
				return mInner.getItemViewType(index);
			}
			// 头部是固定的 View，不参与复用；其余列为占位格
			return position % mColumns == 0 ? ITEM_VIEW_TYPE_IGNORE : mInner.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position - headerCellCount();
			if (index >= 0) {
				return mInner.getView(index, convertView, parent);
			}
			if (position % mColumns == 0) {
				// For example, in 3 columns, position 3 is the first cell of header row 1 and
				// shows header index 1.
				return mHeaderCells.get(position / mColumns);
			}
			// A recycled filler is reused; any other convertView is not of the filler type, so a
			// new one is made.
			return convertView instanceof GridRowCells.RowFiller ? convertView
					: new GridRowCells.RowFiller(parent.getContext());
		}
	}
}
