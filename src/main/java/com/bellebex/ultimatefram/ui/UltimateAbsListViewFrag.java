/*
 * Base fragment that drives a ReloadAbsListView found by id ultimate_abs_list_view together with a
 * CommonAdapter. initView must find the list before initEvent builds the flexible bar, the empty
 * view and the adapter. When no adapter is built, it falls back to SimpleListAdapter, whose rows
 * are bound by the subclass's convertItem. Most other methods forward either to the list wrapper
 * (headers, footers, refresh, listeners) or to the adapter (inserting, changing and removing
 * data). The network callbacks end a running refresh and, on error, either clear the rows or
 * report a failed load-more.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 可配合{@link ReloadAbsListView}一起使用，并自动实现相关的方法。
 * @see #buildAdapter()
 * @param <Data> list individual data type
 * @param <Adapter>{@link CommonAdapter}
 */
abstract class UltimateAbsListViewFrag<Adapter extends CommonAdapter<Data>,Data> extends UltimateNetFrag implements AbsListViewFragImp<Adapter, Data>
{
    /**
     * Assigned in setAdapter from initEvent; data methods called before then have no adapter to
     * forward to.
     */
    private Adapter mAdapter;
    /**
     * Assigned in initView; every forwarding method below needs it.
     */
    private ReloadAbsListView mLv;

    @Override
    protected void initView()
    {
        mLv = (ReloadAbsListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState)
    {
        // The bar, the empty view and the adapter are all set up before the base class's initEvent
        // runs.
        initFlexibleBar();
        buildEmptyView();
        Adapter adapter = buildAdapter();
        // When buildAdapter returns null, an empty SimpleListAdapter with getItemViewRes rows is
        // used; the unchecked cast requires the declared Adapter type to accept a plain
        // CommonAdapter.
        if (adapter == null) adapter = (Adapter) new SimpleListAdapter(getContext(), new ArrayList<>(), getItemViewRes());
        setAdapter(adapter);
        super.initEvent(savedInstanceState);
    }

    /**
     * 设置空数据View
     *
     * @param resId layout res
     */
    public void setEmptyView(int resId)
    {
        mLv.setEmptyView(resId);
    }

    /**
     * 设置空数据View
     *
     * @param loadingView view
     */
    public void setEmptyView(View loadingView)
    {
        mLv.setEmptyView(loadingView);
    }

    /**
     * 获得空数据View
     */
    @Override
    public View getEmptyView()
    {
        return mLv.getEmptyView();
    }

    /**
     * 添加{@link android.widget.ListView}的头部View
     *
     * @param view Header class data
     */
    public void addHeaderView(View view)
    {
        mLv.addHeaderView(view);
    }

    public void addParallaxHeaderView(View view) {
        mLv.addParallaxView(view);
    }

    /**
     * 添加{@link android.widget.ListView}的底部View
     *
     * @param view Footer class data
     */
    public void addFooterView(View view)
    {
        mLv.addFooterView(view);
    }

    /**
     * 移除{@link android.widget.ListView}的头部View
     */
    public void removeHeaderView(View view)
    {
        mLv.removeHeaderView(view);
    }

    /**
     * 移除{@link android.widget.ListView}的底部View
     *
     * @param view Footer class data
     */
    public void removeFooterView(View view)
    {
        mLv.removeFooterView(view);
    }

    /**
     * 获取并统计加入{@link android.widget.ListView}的底部View
     *
     * @return view列表
     */
    public ArrayList<View> getFooterViewList()
    {
        return mLv.getFooterViewList();
    }

    /**
     * 获取并统计加入{@link android.widget.ListView}的头部View
     *
     * @return view列表
     */
    public ArrayList<View> getHeaderViewList()
    {
        return mLv.getHeaderViewList();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color)
    {
        // Colors the whole wrapper, while setListBackgroundColor colors only the inner
        // AbsListView.
        mLv.setBackgroundColor(color);
    }

    /**
     * 设置listView背景
     *
     * @param color the color
     */
    public void setListBackgroundColor(@ColorInt int color)
    {
        getAbsListView().setBackgroundColor(color);
    }

    /**
     * 设置适配器
     * initEvent()中重写buildAdapter即可设置，避免空指针
     * @param mAdapter the extends class data of ListAdapter
     *
     */
    public void setAdapter(@NonNull Adapter mAdapter)
    {
        this.mAdapter = mAdapter;
        mLv.setAdapter(mAdapter);
    }

    /**
     * 获得适配器
     *
     * @return 适配器
     */
    public Adapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    public <ALV extends AbsListView> ALV getAbsListView()
    {
        return mLv.getAbsListView();
    }

    @Override
    public <RALV extends ReloadAbsListView> RALV getReloadAbsListView()
    {
        // Unchecked cast: the caller picks the subtype, and a wrong choice fails where the result
        // is used.
        return (RALV) mLv;
    }

    @Override
    public boolean isRefresh()
    {
        return mLv.isRefresh();
    }

    @Override
    public void autoRefresh()
    {
        mLv.autoRefresh();
    }

    /**
     * 不显示刷新进度
     */
    public void backgroundRefresh()
    {
        mLv.backgroundRefresh();
    }

    /**
     * 加载项目是否可刷新
     *
     * @return 可刷新
     */
    public boolean isRefreshEnable()
    {
        return mLv.isRefreshEnable();
    }

    /**
     * 设置加载项目是否可刷新
     */
    public void setRefreshEnable(boolean enable)
    {
        mLv.setRefreshEnable(enable);
    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete()
    {
        mLv.onRefreshComplete();
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener mListener)
    {
        mLv.addOnRefreshListener(mListener);
    }

    /**
     * 设置Item点击
     *
     * @param onItemClickListener 点击监听
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        mLv.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 设置Item长按
     *
     * @param onItemLongClickListener 长按监听
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener)
    {
        mLv.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * 设置滚动条出现状态
     *
     * @param enable
     */
    public void setVerticalScrollBarEnabled(boolean enable)
    {
        mLv.setVerticalScrollBarEnabled(enable);
    }

    /**
     * clear all data
     */
    public void clearData()
    {
        mAdapter.clear();
    }

    /**
     * add a data list to be displayed
     * @param datum the data lis from user
     * @param isClearOld can clear old data
     */
    public void insertAllData(@NonNull List<Data> datum, boolean isClearOld)
    {
        // isClearOld is passed straight to the adapter, which decides whether the old rows are
        // dropped first.
        mAdapter.addAllDatum(datum, isClearOld);
    }

    /**
     * add a data to be displayed
     * @param data the data from user
     */
    public void insertData(@NonNull Data data)
    {
        mAdapter.addDatum(data);
    }

    @Override
    public void insertAllData(@NonNull List<Data> datum)
    {
        mAdapter.addAllDatum(datum);
    }

    @Override
    public void itemRemove(int index)
    {
        mAdapter.itemRemove(index);
    }

    @Override
    public void itemChange(int pos, @NonNull Data data)
    {
        mAdapter.itemChange(pos, data);
    }

    @Override
    public void onConnComplete(String what, int code, Object... from)
    {
        // Only a running refresh is closed here; a completed load-more needs nothing from this
        // base class.
        if (isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String what, int code, Object... from)
    {
        // A failed refresh closes the indicator and empties the list; any other failure is
        // reported to the list as a load-more error.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            mLv.onLoadMoreError();
        }
    }

    /**
     * 内部默认adapter，在convert中调用{@link #convertItem(Object, Holder, int)}
     */
    class SimpleListAdapter extends CommonAdapter<Data>
    {
        public SimpleListAdapter(Context context, List<Data> datum, int layoutID)
        {
            super(context, datum, layoutID);
        }

        @Override
        protected void convert(Data data, Holder holder, int position)
        {
            // Forwards the adapter's convert to the fragment, so subclasses bind rows without
            // writing an adapter.
            convertItem(data, holder, position);
        }
    }

    /**
     * Called only through SimpleListAdapter; an adapter returned by buildAdapter must bind its own
     * rows.
     */
    protected abstract void convertItem(Data data, Holder holder, int position);

    /**
     * buildEmptyView the empty view
     */
    public void buildEmptyView(){}

    /**
     * 生成适配器
     * @return 适配器
     */
    public Adapter buildAdapter() {
        // Returning null makes initEvent fall back to SimpleListAdapter.
        return null;
    };
}
