package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Adapter.
 * 
 * @param <Data>
 *            the generic type
 */
public abstract class CommonAdapter<Data> extends BaseAdapter {
	/** The m datum. */
	private final List<Data> mDatum;

	/** The m res item id. */
	private final int mResItemID;

	/** The m inflater. */
	private final LayoutInflater mInflater;

	/**
	 * Instantiates a new adapter.
	 * 
	 * @param context
	 *            the activity
	 * @param datum
	 *            the datum
	 * @param resItemId
	 *            the res item id
	 */
	public CommonAdapter(final Context context, final List<Data> datum,
			final int resItemId) {
		// The list is kept, not copied, so every change made below also changes the caller's list.
		// The caller's list must therefore allow add, remove and clear.
		mDatum = datum;
		mResItemID = resItemId;
		WeakReference<Context> weakReference = new WeakReference<Context>(
				context);
		mInflater = LayoutInflater.from(weakReference.get());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Returns 0 whenever UltimateUtils.isCollectionEmpty reports the list empty.
		return UltimateUtils.isCollectionEmpty(mDatum) ? 0 : mDatum.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Data getItem(int position) {
		// Positions wrap by the list size: with 3 items, position 4 gives item 1. Returns null
		// only when the list is reported empty.
		return UltimateUtils.isCollectionEmpty(mDatum) ? null : mDatum
				.get(position % mDatum.size());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// Ids are plain positions, so an item's id shifts when items are inserted or removed
		// before it.
		return position;
	}

	/**
	 * Reset data.
	 * 
	 * @param datum
	 *            the datum
	 */
	public void resetData(final List<Data> datum) {
		// clear already notifies once, then the new items are added and a second notify follows. A
		// null list leaves the adapter empty.
		final List<Data> items = datum == null ? null : new ArrayList<Data>(datum);
		clear();
		if (items != null) {
			mDatum.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clear.
	 * 
	 */
	public void clear() {
		mDatum.clear();
		notifyDataSetChanged();
	}

	/**
	 * Adds the datum.
	 * 
	 * @param item
	 *            the item
	 */
	public void addDatum(final Data item) {
		mDatum.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Adds the datum by index.
	 * 
	 * @param index
	 *            the index
	 * @param item
	 *            the item
	 */
	public void addDatum(final int index, final Data item) {
		mDatum.add(index, item);
		notifyDataSetChanged();
	}

	/**
	 * Adds the datum.
	 * 
	 * @param datum
	 *            the datum
	 */
	public void addAllDatum(final List<Data> datum) {
		addAllDatum(datum, false);
	}

	/**
	 * Add.
	 * 
	 * @param position
	 *            the position
	 * @param datum
	 *            the datum
	 */
	public void addAllDatum(final int position, final List<Data> datum) {
		// position must lie between 0 and the current size, both ends included.
		mDatum.addAll(position, datum);
		notifyDataSetChanged();
	}

	/**
	 * Adds the datum.
	 * 
	 * @param datum
	 *            the datum
	 * @param clear
	 *            the clear
	 */
	public void addAllDatum(final List<Data> datum, final boolean clear) {
		// A null list changes nothing, not even when clear is true.
		if (datum != null) {
			if (clear)
				clear();
			mDatum.addAll(datum);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the item.
	 * 
	 * @param position
	 *            the position
	 */
	public void itemRemove(final int position) {
		mDatum.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Item change.
	 * 
	 * @param position
	 *            the position
	 * @param item
	 *            the item
	 */
	public void itemChange(final int position, final Data item) {
		// Replaces by removing and then inserting at the same index, so position must be below the
		// current size. Two notifies follow.
		itemRemove(position);
		addDatum(position, item);
	}

	/**
	 * Get datum.
	 * 
	 * @return the datum
	 */
	public List<Data> getDatum() {
		// Returns the live list. Changes made through it show only after notifyDataSetChanged.
		return mDatum;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Reuses the holder stored in convertView's tag, or inflates mResItemID when convertView
		// is null.
		Holder vh = getViewHolder(convertView, parent, mResItemID);
		convert(getItem(position), vh, position);
		return vh.getContentView();
	}

	/**
	 * Convert.
	 * 
	 * @param info
	 *            the item
	 * @param vh
	 *            the view holder
	 * @param position
	 *            the position
	 */
	protected abstract void convert(final Data info, final Holder vh,
			final int position);

	/**
	 * Get the item res id.
	 * 
	 * @return item res id
	 */
	protected int getItemResId() {
		return mResItemID;
	}

	/**
	 * Get default view holder.
	 * 
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @param res
	 *            the res
	 * @return the view holder
	 */
	protected Holder getViewHolder(final View convertView,
			final ViewGroup parent, final int res) {
		return UltimateHolder.getHolder(mInflater, convertView, parent,
				res, this);
	}
	
	/**
	 * Get default view holder.
	 *
	 * @param convertView the convert view
	 * @return the view holder
	 */
	protected Holder getViewHolder(final View convertView) {
		// Reuses a holder already tagged on the view, or else wraps the view in a new one.
		return UltimateHolder.getHolder(convertView, this);
	}
}
