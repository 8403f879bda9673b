/*
 * Extends the generic list-screen contract with an adapter typed to the same Data. It adds access
 * to the reloadable wrapper view and the inner AbsListView, item click and long-click listeners,
 * and a switch for the vertical scroll bar.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * TODO Android 列表基类的接口
 */
public interface AbsListViewFragImp<Adapter extends CommonAdapter<Data>, Data>
        extends ListFragImp<Data> {

    Adapter getAdapter();

    void setAdapter(Adapter adapter);

    Adapter buildAdapter();

    <RALV extends ReloadAbsListView> RALV getReloadAbsListView();

    <ALV extends AbsListView> ALV getAbsListView();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setVerticalScrollBarEnabled(boolean enabled);
}
