/*
 * Keeps a set of chosen list positions and hands each row to a four-argument convert with a flag
 * saying whether its position is chosen. Every change to the choices calls notifyDataSetChanged so
 * visible rows rebind. Choices are keyed by position, not by item, so they stay on the same
 * positions when data is added or removed.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiChooseAdapter<Data> extends CommonAdapter<Data> {

	/**
	 * Insertion order is kept, so getChooseItemPosition lists positions in the order first chosen;
	 * choosing a position again keeps its original place.
	 */
	private final Map<Integer, Boolean> mChooseItem = new LinkedHashMap<Integer, Boolean>();

	public MultiChooseAdapter(final Context context, final List<Data> datum,
			final int resItemId) {
		super(context, datum, resItemId);
	}

	@Override
	protected final void convert(final Data data, final Holder vh,
			final int position) {
		Boolean choose = mChooseItem.get(position);
		if (choose != null && choose) {
			convert(data, vh, position, true);
		} else {
			convert(data, vh, position, false);
		}
	}

	public abstract void convert(Data data, Holder vh, int position,
			boolean choose);

	public List<Integer> getChooseItemPosition() {
		List<Integer> chooseItems = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : mChooseItem.entrySet()) {
			chooseItems.add(entry.getKey());
		}
		return chooseItems;
	}

	public void chooseItem(final int position) {
		mChooseItem.put(position, true);
		notifyDataSetChanged();
	}

	public void chooseItem(final List<Integer> positions) {
		for (int position : positions) {
			mChooseItem.put(position, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removing a position that was never chosen changes nothing but still triggers a redraw.
	 */
	public void removeChoose(final int position) {
		mChooseItem.remove(position);
		notifyDataSetChanged();
	}

}
