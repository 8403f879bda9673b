/*
 * Extends the generic list-screen contract for a sticky-header grid, with a
 * StickyHeaderGridAdapter over the same Data. Implementers expose both the reloadable wrapper and
 * the inner grid. Beside item click and long-click listeners, the contract adds a listener for
 * taps on section headers.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;

/**
 * TODO Android 列表基类的接口
 */
public interface AbsStickyHeaderGridViewFragImp<Adapter extends StickyHeaderGridAdapter<Data>, Data>
        extends ListFragImp<Data> {

    Adapter getAdapter();

    void setAdapter(Adapter adapter);

    Adapter buildAdapter();

    <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView();

    <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener);

}
