/*
 * Grid version of the reloadable list fragment. It supplies the grid layout and narrows the base
 * class's reloadable view to ReloadGridView. initView caches that view so the column and spacing
 * setters can forward to it.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadGridView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * 3.ultimate adapter 4.fragment
 */
public abstract class UltimateGridFrag<Adapter extends CommonAdapter<Data>, Data> extends
		UltimateAbsListViewFrag<Adapter, Data> {
	/**
	 * Set in initView. The three setters below dereference it, so they must not be called before
	 * initView has run.
	 */
	private ReloadGridView mGv;

	@Override
	protected int setContentView() {
		return R.layout.lay_simple_reload_gridview;
	}

	@Override
	protected void initView() {
		super.initView();
		mGv = getReloadAbsListView();
	}

	@Override
	public ReloadGridView getReloadAbsListView() {
		return (ReloadGridView) super.getReloadAbsListView();
	}

	public void setNumColumns(int numColumns) {
		mGv.setNumColumns(numColumns);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		mGv.setHorizontalSpacing(horizontalSpacing);
	}

	public void setVerticalSpacing(int verticalSpacing) {
		mGv.setVerticalSpacing(verticalSpacing);
	}

}
