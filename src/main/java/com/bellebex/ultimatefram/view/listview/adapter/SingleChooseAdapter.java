/*
 * Holds one chosen position and gives the subclass a flag that is true only for the row at that
 * position; chooseItem replaces it and redraws the list.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.List;

public abstract class SingleChooseAdapter<Data> extends CommonAdapter<Data> {
	
	/**
	 * Starts at 0, so the first row counts as chosen until chooseItem is called.
	 */
	private int mChooseItem;

	public SingleChooseAdapter(final Context context, final List<Data> datum,
			final int resItemId) {
		super(context, datum, resItemId);
	}

	@Override
	protected final void convert(final Data data, final Holder vh, final int position) {
		if (mChooseItem == position) {
			convert(data, vh, position, true);
		} else {
			convert(data, vh, position, false);
		}
	}

	protected abstract void convert(Data data, Holder vh, int position,
			boolean choose);
	
	public void chooseItem(final int position) {
		mChooseItem = position;
		this.notifyDataSetChanged();
	}
	
	public int getCurrentChooseItemPosition() {
		return mChooseItem;
	}
	
	/**
	 * Goes through CommonAdapter.getItem, so the position wraps by the list size and an empty list
	 * gives null.
	 */
	public Data getChooseItem() {
		return getItem(mChooseItem);
	}

}
