package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class Adapter.
 * 
 * @param <Data>
 *            the generic type
 */
public abstract class CommonExpandAdapter<Data> extends BaseExpandableListAdapter {
	/** The Datum. */
	private final List<Data> mGroupDatum;
    /**
     * Child lists are keyed by group position. A group with no entry has no children.
     */
    private final Map<Integer, List<Data>> mChildDatum;

	/** The Res item id. */
	private final int mGroupResId;
	private final int mChildResId;

	/** The Inflater. */
	protected final LayoutInflater mInflater;

	/** The Context. */
	protected final Context mContext;

	/**
	 * Instantiates a new adapter.
	 * 
	 * @param context
	 *            the activity
	 * @param groupDatum
	 *            the group datum
	 * @param childDatum
	 *            the child datum
	 * @param groupResId
	 *            the res item id
	 * @param childResId
	 *            the child res item id
	 */


	public CommonExpandAdapter(final Context context, final List<Data> groupDatum, final Map<Integer, List<Data>> childDatum, final int groupResId, final int childResId) {
		this.mContext = context;
		this.mGroupDatum = groupDatum;
        // Both collections are kept, not copied. resetData and the add methods change the caller's
        // own list and map.
        this.mChildDatum = childDatum;
		this.mGroupResId = groupResId;
		this.mChildResId = childResId;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return mGroupDatum.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing key or a null list counts as zero children.
		return mChildDatum.get(groupPosition) == null ? 0 : mChildDatum.get(groupPosition).size();
	}

	@Override
	public Data getGroup(int groupPosition) {
		return mGroupDatum.get(groupPosition);
	}

	@Override
	public Data getChild(int groupPosition, int childPosition) {
		// The group must have a child list here. A missing key throws NullPointerException.
		return mChildDatum.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		UltimateHolder vh = getViewHolder(convertView, parent, mGroupResId);
		convertGroup(getGroup(groupPosition), vh, groupPosition, isExpanded);
		return vh.getContentView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		UltimateHolder vh = getViewHolder(convertView, parent, mChildResId);
		convertChild(getChild(groupPosition, childPosition), vh, groupPosition, childPosition, isLastChild);
		return vh.getContentView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reset group and child data.
	 *
	 * @param groupDatum
	 *            the datum
	 * @param childDatum
	 *            the child datum
	 */
	public void resetData(final List<Data> groupDatum, final Map<Integer, List<Data>> childDatum) {
		// Both collections are cleared first, so null arguments leave them empty. One notify
		// covers both.
		final List<Data> groups = groupDatum == null ? null : new ArrayList<Data>(groupDatum);
		final Map<Integer, List<Data>> children = childDatum == null ? null : new HashMap<Integer, List<Data>>(childDatum);
		mGroupDatum.clear();
		mChildDatum.clear();
		if (groups != null) {
			mGroupDatum.addAll(groups);
		}
        if (children != null) {
            mChildDatum.putAll(children);
        }
		notifyDataSetChanged();
	}

	/**
	 * Add childDatum under the key of the last group.
	 *
	 * @param childData
	 *            the child data
	 */
	public void addChildDatum(final List<Data> childData) {
		mChildDatum.put(mGroupDatum.size() - 1, childData);
		notifyDataSetChanged();
	}

	/**
	 * Adds the groupDatum.
	 *
	 * @param item
	 *            the item
	 */
	public void addGroupDatum(final Data item) {
		mGroupDatum.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Holders made here carry no adapter, so getItemCount and isLastItem on them throw
	 * NullPointerException.
	 */
	private UltimateHolder getViewHolder(final View convertView, final ViewGroup parent, final int res) {
		return UltimateHolder.getHolder(mInflater, convertView, parent, res, null);
	}

	protected abstract void convertGroup(Data groupItem, UltimateHolder holder, int position, boolean isExpanded);

	protected abstract void convertChild(Data childItem, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild);
}
