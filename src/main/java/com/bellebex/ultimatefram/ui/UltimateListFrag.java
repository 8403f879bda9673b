/*
 * List version of the reloadable fragment: it supplies the list layout and narrows the base
 * class's reloadable view to ReloadListView, which the layout must contain for the cast to
 * succeed.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * 3.ultimate adapter 4.fragment
 */
public abstract class UltimateListFrag<Adapter extends CommonAdapter<Data>, Data> extends
		UltimateAbsListViewFrag<Adapter, Data> {

	@Override
	protected int setContentView() {
		return R.layout.lay_simple_reload_listview;
	}

	@Override
	public ReloadListView getReloadAbsListView() {
		return (ReloadListView) super.getReloadAbsListView();
	}

}
