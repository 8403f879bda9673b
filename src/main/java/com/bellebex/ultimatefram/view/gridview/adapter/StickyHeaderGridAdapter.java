/*
 * Sticky-header grid adapter: item views come from CommonAdapter, and header views and header ids
 * are built from the same item data. getHeaderView inflates or reuses a holder for the header
 * layout and lets the subclass fill it; getHeaderId passes the item to the subclass to compute an
 * id.
 */
package com.bellebex.ultimatefram.view.gridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.List;

public abstract class StickyHeaderGridAdapter<Data> extends CommonAdapter<Data> implements StickyHeaderGridSimpleAdapter {

    /**
     * Layout used for header views, kept apart from the item layout given to the superclass.
     */
    private final int mHeaderResId;

    public StickyHeaderGridAdapter(Context ctx, List<Data> list, int itemResId, int headResId) {
        super(ctx, list, itemResId);
        this.mHeaderResId = headResId;
    }

    @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Holder reuse goes through the same getViewHolder as item views, keyed by the header
        // layout.
        Holder h = getViewHolder(convertView, parent, mHeaderResId);
        convertHeaderItem(getItem(position), h, position);
        return h.getContentView();
    }

    protected abstract void convertHeaderItem(Data data, Holder h, int position);

    @Override public long getHeaderId(int position) {
        // The id comes from the item at this position, so the subclass decides which positions
        // return equal ids.
        return convertHeaderId(getItem(position), position);
    }

    protected abstract long convertHeaderId(Data data, int position);
}
