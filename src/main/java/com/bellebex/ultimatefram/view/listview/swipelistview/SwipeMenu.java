/*
 * Ordered list of menu items for one row. Only code in this package can create a menu or read its
 * items.
 */
package com.bellebex.ultimatefram.view.listview.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按加入顺序从左到右排列的菜单项。
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
