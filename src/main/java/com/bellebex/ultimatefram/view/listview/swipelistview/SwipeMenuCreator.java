package com.bellebex.ultimatefram.view.listview.swipelistview;

/**
 * 为 {@link SwipeMenuListView} 的每一行生成侧滑菜单：向 menu 中添加该行的菜单项。
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu, int position);
}
