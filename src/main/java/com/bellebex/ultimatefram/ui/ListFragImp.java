/*
 * Declares the shared contract for list screens over Data. It covers refresh control and refresh
 * state, bulk and single inserts, per-position change and removal, and header, parallax header and
 * footer views. It also covers empty-view handling, background colors and the flexible title bar.
 * insertAllData comes in a plain form and in a form that takes an isRefresh flag.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;

import com.bellebex.ultimatefram.view.listview.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO Android 列表基类的接口
 */
public interface ListFragImp<Data> {

    int getItemViewRes();

    void setListBackgroundColor(int resID);

    void setOnRefreshListener(OnRefreshListener listener);

    void autoRefresh();

    void backgroundRefresh();

    boolean isRefresh();

    void onRefreshComplete();

    void clearData();

    void insertAllData(List<Data> datum);

    void insertAllData(List<Data> datum, boolean isRefresh);

    void insertData(Data data);

    void setRefreshEnable(boolean enabled);

    boolean isRefreshEnable();

    void removeHeaderView(View view);

    void removeFooterView(View view);

    void addHeaderView(View view);

    void addParallaxHeaderView(View view);

    void addFooterView(View view);

    ArrayList<View> getHeaderViewList();

    ArrayList<View> getFooterViewList();

    void itemRemove(int position);

    void setBackgroundColor(int color);

    void setEmptyView(View view);

    void setEmptyView(int res);

    void buildEmptyView();

    View getEmptyView();

    void itemChange(int position, Data data);

    void initFlexibleBar();
}
