/*
 * List adapter contract that adds a header id for each position and a header view built from a
 * section's first position.
 */
package com.bellebex.ultimatefram.view.gridview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * {@link com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView} 的适配器：相邻且 headerId 相同的条目同属一栏，
 * 每栏之前显示由 getHeaderView 生成的栏头。
 */
public interface StickyHeaderGridSimpleAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
