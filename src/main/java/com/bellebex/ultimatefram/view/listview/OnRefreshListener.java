/*
 * Callback with no arguments, invoked when a refresh is requested.
 */
package com.bellebex.ultimatefram.view.listview;

/**
 * 下拉刷新监听：列表被拉下并松开（或代码触发刷新）时回调。
 */
public interface OnRefreshListener {
	void onRefresh();
}
