/*
 * A ReloadGridView whose inner list is a StickyHeaderGridView; it also exposes that grid's
 * header-click listener.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 可下拉刷新的分栏 GridView：内部为 {@link StickyHeaderGridView}，布局属性与设置方法沿用 ReloadGridView
 * （内边距、滚动条、列数、间距）。
 */
public class ReloadStickyHeaderGridView extends ReloadGridView {

	public ReloadStickyHeaderGridView(Context context) {
		this(context, null);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbsListView buildAbsListView() {
		// mGv is assigned here, so the cast in setOnHeaderItemClickListener holds as long as this
		// view is the one in use.
		return (mGv = new StickyHeaderGridView(getContext()));
	}

	/**
	 * The listener is passed straight to the inner StickyHeaderGridView's
	 * setOnHeaderClickListener.
	 */
	public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
		((StickyHeaderGridView) mGv).setOnHeaderClickListener(listener);
	}
}
