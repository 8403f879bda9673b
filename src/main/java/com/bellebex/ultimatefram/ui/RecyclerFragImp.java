package com.bellebex.ultimatefram.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

/**
 * <p>A frag implements RecyclerView. It contains a
 * {@link androidx.recyclerview.widget.RecyclerView}.
 * <p>You don't have to build a "View" pagerAdapter, it's work by yourself, you should set a item layout
 * contains view of the item that can be declared, see {@link #getItemViewRes()}.
 * Then you can see the RecyclerView.
 *
 * @param <Adapter>        a item pagerAdapter extends {@link UltimateRecycleAdapter}
 * @param <Data>           a data to show in the item view
 */
public interface RecyclerFragImp<Adapter extends UltimateRecycleAdapter<Data>, Data> extends ListFragImp<Data>
{
    /**
     * init a pagerAdapter of the RecyclerView
     *
     * @return a pagerAdapter of the RecyclerView
     */
    Adapter buildAdapter();


    /**
     * you can gen a layoutManager and set
     *
     * @return a layoutManager of the RecyclerView
     */
    RecyclerView.LayoutManager genLayoutManager();

    /**
     * get the RecyclerView
     *
     * @return the RecyclerView
     */
    RecyclerView getRecyclerView();

    /**
     * get the UltimateRecyclerView extends the RecyclerView and can use some extended functions.
     *
     * @return the UltimateRecyclerView
     */
    <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler();

    /**
     * get the pagerAdapter of the RecyclerView
     *
     * @return the pagerAdapter
     */
    Adapter getAdapter();

    /**
     * set a pagerAdapter to RecyclerView
     *
     * @param adapter a pagerAdapter
     */
    void setAdapter(Adapter adapter);

    /**
     * set a click listener to pagerAdapter item view and This event is only fired when the view is clickable.
     *
     * @param onItemClickListener a click listener
     */
    void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener<Data> onItemClickListener);

    /**
     * set a long click listener to pagerAdapter item view and This event is only fired when the view is clickable and long clickable.
     *
     * @param onItemLongClickListener a long click listener
     */
    void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener<Data> onItemLongClickListener);


    /**
     * set the fixed flag to rv
     *
     * @param hasFiexed the fixed flag is fixed
     */
    void setHasFixedSize(boolean hasFiexed);

    /**
     * set the layout manager to rv, an example layoutManager can see {@link #genLayoutManager()}
     *
     * @param layout a layoutManager
     */
    void setLayoutManager(RecyclerView.LayoutManager layout);

    /**
     * get the layoutManager has been set
     *
     * @return the layout manager
     */
    RecyclerView.LayoutManager getLayoutManager();

    /**
     * get the item animator
     *
     * @return the item animator
     */
    RecyclerView.ItemAnimator getItemAnimator();


    /**
     * set a item animator to rv
     *
     * @param animator a item animator
     */
    void setItemAnimator(RecyclerView.ItemAnimator animator);

    /**
     * set the duration of the item add animator
     *
     * @param addDuration    the add animator duration
     */
    void setAnimAddDuration(long addDuration);

    /**
     * @see #setAnimAddDuration(long)
     */
    void setAnimRemoveDuration(long removeDuration);

    /**
     * add a listener to handle events like on scrolled/state changed...
     *
     * @param listener the listener
     */
    void addOnScrollListener(RecyclerView.OnScrollListener listener);

    /**
     * add a item decoration to the list
     *
     * @param decoration the item decoration
     */
    void addItemDecoration(RecyclerView.ItemDecoration decoration);

    /**
     * remove a item decoration from the list
     *
     * @param decoration the item decoration
     */
    void removeItemDecoration(RecyclerView.ItemDecoration decoration);

    /**
     * get all decorations
     *
     * @return all decorations
     */
    List<RecyclerView.ItemDecoration> getItemDecorations();

    /**
     * get the current item decoration
     *
     * @return the current item decoration
     */
    RecyclerView.ItemDecoration getCurrentItemDecoration();

    /**
     * remove the current item decoration
     */
    void removeCurrentItemDecoration();

    /**
     * add a touch listener to the list
     *
     * @param listener the touch listener
     */
    void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener);

    /**
     * load more and set a load more loading view to the rv bottom, just see the UltimateLoadMoreRecyclerView
     */
    void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener listener);

    /**
     * the pagerAdapter should show load more view when the rv scrolled to bottom if you implemented {@link #setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener)}
     */
    void showOnLoadMore();

    /**
     * the pagerAdapter should show a empty view when the rv has not had any data, this is useful when you don't have a default view display when no data or an error occurred.
     * But you should implements {@link #setEmptyView(int)} in before.
     */
    void showEmptyView();

    /**
     * listen the RecyclerView scroll action
     *
     * @param scrollViewCallbacks the callback
     */
    void setScrollViewCallbacks(ObservableScrollViewCallbacks scrollViewCallbacks);

}
