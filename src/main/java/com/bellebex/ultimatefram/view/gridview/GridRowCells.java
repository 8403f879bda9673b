/*
 * Building blocks for full-row grid entries. FullRowCell measures itself at the grid's full
 * content width, so content in a row's first column spans every column. RowFiller fills the
 * remaining columns of that row with an empty view as tall as the cell before it, so the row's
 * height and the next row's start stay right.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * GridView 中占满一整行的单元：{@link FullRowCell} 放在行首、宽度撑满整行；其后各列放
 * {@link RowFiller} 空白占位，高度取同一行前一格的高度，使下一行从正确的位置开始。
 */
final class GridRowCells {

	private GridRowCells() {
	}

	/**
	 * 宽度为 GridView 内容区宽度（而非列宽）的容器，内容以 MATCH_PARENT 宽放入其中。
	 */
	static class FullRowCell extends FrameLayout {
		private final GridView mGrid;

		FullRowCell(GridView grid) {
			super(grid.getContext());
			mGrid = grid;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// For example, a grid 1080 px wide with 16 px padding on each side gives 1048,
			// whatever the column width is.
			int width = mGrid.getWidth() - mGrid.getPaddingLeft() - mGrid.getPaddingRight();
			if (width <= 0) {
				// GridView 自身尚未布局时退回到列宽
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		/**
		 * 放入内容；内容已在别处时先移出。
		 */
		void setContent(View content) {
			// If the same view is already the only child, nothing is removed or re-added, so
			// repeated getView calls do not re-layout it.
			if (getChildCount() == 1 && getChildAt(0) == content) {
				return;
			}
			removeAllViews();
			// A view can have only one parent; addView would throw IllegalStateException if
			// content were still attached elsewhere.
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			// 宽度总是撑满整行，高度沿用内容自己的布局参数（没有时自适应）
			final ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
		}

		View getContent() {
			// Null when no content has been set.
			return getChildCount() > 0 ? getChildAt(0) : null;
		}
	}

	/**
	 * 行内的空白占位格。GridView 按列从左到右依次加入并测量同一行的各格，测量时前一格已有高度。
	 */
	static class RowFiller extends View {

		RowFiller(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			// When unattached, or when it is the first child, the filler measures 0 high.
			if (getParent() instanceof ViewGroup) {
				final ViewGroup parent = (ViewGroup) getParent();
				final int index = parent.indexOfChild(this);
				if (index > 0) {
					// For example, a filler at index 4 whose neighbour at index 3 measured 240 px
					// also measures 240 px. This relies on the neighbour having been measured
					// first.
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			// Width is exactly the column width offered by the grid.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
