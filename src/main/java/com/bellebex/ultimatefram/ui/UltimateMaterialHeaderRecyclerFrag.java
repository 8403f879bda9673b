/*
 * Header-capable recycler fragment backed by a material refresh layout. It swaps in that layout
 * and sets the recycler's scrollbar style before the base class wires its events. Refresh
 * completion and the refresh listener are routed to the UltimateMaterialRecyclerView obtained by
 * narrowing the base class's recycler.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

/**
 * 3.ultimate recycle adapter 4.recyclerview 5.MaterialRefreshLayout
 */
public abstract class UltimateMaterialHeaderRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data>
		extends UltimateRecyclerHeaderFrag<Adapter, Data> {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		getRecyclerView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		super.initEvent(savedInstanceState);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_simple_material_ultimate_recycle_view;
	}

	@Override
	public void onRefreshComplete() {
		getUltimateRecycler().onRefreshComplete();
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		getUltimateRecycler().setOnRefreshListener(onRefreshListener);
	}

	/**
	 * The cast holds only while the layout from setContentView supplies an
	 * UltimateMaterialRecyclerView as the base class's recycler.
	 */
	@Override
	public UltimateMaterialRecyclerView getUltimateRecycler() {
		return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
	}

}
