/*
 * Recycler fragment that swaps in the material refresh layout and forwards refresh completion and
 * the refresh listener to the UltimateMaterialRecyclerView obtained by narrowing the base class's
 * recycler.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

/**
 * 3.ultimate recycle adapter 4.recyclerview 5.MaterialRefreshLayout
 */
public abstract class UltimateMaterialRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data>
		extends UltimateRecyclerFrag<Adapter, Data> {
	protected int Total = 0;
	protected int Size = 0;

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
	 * The cast depends on the layout above supplying an UltimateMaterialRecyclerView.
	 */
	@Override
	public UltimateMaterialRecyclerView getUltimateRecycler() {
		return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
	}

}
