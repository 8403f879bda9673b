/*
 * Swaps ReloadListView's inner list for an ExpandableListView by overriding buildAbsListView. The
 * typed getAbsListView casts the superclass's list, so the adapter, indicator and divider setters
 * can forward to it. That cast holds only while the superclass returns the list built here.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的 ExpandableListView，布局属性与设置方法沿用 ReloadListView（内边距、分隔线、滚动条）。
 */
public class ReloadExpandListView extends ReloadListView {

	public ReloadExpandListView(Context context) {
		this(context, null);
	}

	public ReloadExpandListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ExpandableListView buildAbsListView() {
		// Built from this view's context only; no attributes or style from this view's XML reach
		// the inner list.
		return new ExpandableListView(getContext());
	}

	/**
	 * ExpandableListView 只接受 ExpandableListAdapter
	 */
	public void setAdapter(ExpandableListAdapter adapter) {
		// Hands the adapter straight to the inner ExpandableListView.
		getAbsListView().setAdapter(adapter);
	}

	public void setGroupIndicator(Drawable groupIndicator) {
		getAbsListView().setGroupIndicator(groupIndicator);
	}

	public void setChildDivider(Drawable childDivider) {
		getAbsListView().setChildDivider(childDivider);
	}

	@Override
	public ExpandableListView getAbsListView() {
		return (ExpandableListView) super.getAbsListView();
	}
}
