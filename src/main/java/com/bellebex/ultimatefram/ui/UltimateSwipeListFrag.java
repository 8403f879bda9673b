/*
 * A list Fragment whose rows can swipe open menus. Its layout holds a ReloadSwipeMenuListView
 * whose inner list is a SwipeMenuListView, and the two setters pass menu creation and menu clicks
 * straight to that inner list.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

/**
 * 3.ultimate adapter 4.fragment
 * 列表项可侧滑出菜单的列表Fragment，列表为{@link SwipeMenuListView}
 */
public abstract class UltimateSwipeListFrag<Adapter extends CommonAdapter<Data>, Data> extends
		UltimateAbsListViewFrag<Adapter, Data> {

	@Override
	protected int setContentView() {
		// The inner SwipeMenuListView comes from this layout, so a subclass that returns another
		// layout must still supply one.
		return R.layout.lay_simple_reload_swipelistview;
	}

	/**
	 * 设置为每一项生成侧滑菜单的Creator
	 */
	public void setMenuCreator(SwipeMenuCreator creator) {
		getSwipeMenuListView().setMenuCreator(creator);
	}

	/**
	 * 设置侧滑菜单项的点击监听
	 */
	public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
		getSwipeMenuListView().setOnMenuItemClickListener(listener);
	}

	private SwipeMenuListView getSwipeMenuListView() {
		// The cast holds only while the layout from setContentView supplies a ReloadSwipeMenuListView.
		return (SwipeMenuListView) getAbsListView();
	}

	/**
	 * 以SwipeMenuListView为内部列表的ReloadListView，供本Fragment的布局使用
	 */
	public static class ReloadSwipeMenuListView extends ReloadListView {

		public ReloadSwipeMenuListView(Context context) {
			super(context);
		}

		/**
		 * This is the constructor used when the view is inflated from XML.
		 */
		public ReloadSwipeMenuListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ReloadSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected SwipeMenuListView buildAbsListView() {
			// This override is what gives the layout a SwipeMenuListView for getSwipeMenuListView
			// to cast.
			return new SwipeMenuListView(getContext());
		}
	}
}
