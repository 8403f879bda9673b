/*
 * Recycler view whose initViews inflates a layout holding a pull-to-refresh frame and sends all
 * refresh calls through that frame instead of a swipe refresh layout. mIsRefresh turns true when
 * the frame reports a refresh or when backgroundRefresh runs, and false in onRefreshComplete. The
 * scrollbar style is read by reflection from a private UltimateRecyclerView field.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.ui.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Field;

public class UltimateMaterialRecyclerVieww extends UltimateRefreshRecyclerView implements OnRefreshListener {
    private CompatPtrFrame mPtrFrameLayout;
    /**
     * These must match the style values read in setScrollbars.
     */
    private final int SCROLLBARS_VERTICAL = 1;
    private final int SCROLLBARS_HORIZONTAL = 2;

    public UltimateMaterialRecyclerVieww(Context context) {
        super(context);
    }

    public UltimateMaterialRecyclerVieww(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UltimateMaterialRecyclerVieww(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated layout this view's children, so the findViewById
        // call below can find the frame.
        View view = layoutInflater.inflate(R.layout.lay_material_recyclervieww, this);
        mPtrFrameLayout = (CompatPtrFrame) findViewById(R.id.store_house_ptr_frame);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ultimate_list);
        setScrollbars();
        // Cleared so that refresh never goes through a swipe refresh layout; the pull frame takes
        // its place.
        mSwipeRefreshLayout = null;
        if (mRecyclerView != null) {
            mRecyclerView.setClipToPadding(mClipToPadding);
            // (int) -1.1f truncates to -1, so any other mPadding pads all four sides equally,
            // while -1 falls back to the per-side values.
            if (mPadding != (int) -1.1f) {
                mRecyclerView.setPadding(mPadding, mPadding, mPadding, mPadding);
            } else {
                mRecyclerView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }

        }
        defaultFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.defaultFloatingActionButton);
        setDefaultScrollListener();
        mEmpty = (ViewStub) view.findViewById(R.id.emptyview);
        if (mEmptyId != 0) {
            mEmpty.setLayoutResource(mEmptyId);
            // The empty view is inflated right away and then hidden; setVisibility on an inflated
            // stub applies to the inflated view.
            mEmptyView = mEmpty.inflate();
            mEmpty.setVisibility(GONE);
        }
        mFloatingButtonViewStub = (ViewStub) view.findViewById(R.id.floatingActionViewStub);
        // Only the layout is set here; the stub is not inflated.
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }

    @Override
    protected void setScrollbars() {
        try {
            // getDeclaredField on UltimateRecyclerView reaches its private field. 1 enables
            // vertical scrollbars, 2 enables horizontal ones and any other value changes nothing.
            // Any failure, such as a missing field, is printed and ignored.
            Field mScrollbarsStyle = UltimateRecyclerView.class.getDeclaredField("mScrollbarsStyle");
            mScrollbarsStyle.setAccessible(true);
            int scrollbars = mScrollbarsStyle.getInt(this);
            switch (scrollbars) {
                case SCROLLBARS_VERTICAL:
                    mRecyclerView.setVerticalScrollBarEnabled(true);
                    break;
                case SCROLLBARS_HORIZONTAL:
                    mRecyclerView.setHorizontalScrollBarEnabled(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mPtrFrameLayout.addOnRefreshListener(listener);
        // Registering this view as well lets onRefresh set mIsRefresh whenever the frame starts a
        // refresh.
        mPtrFrameLayout.addOnRefreshListener(this);
    }

    public void onRefreshComplete() {
        mIsRefresh = false;
        mPtrFrameLayout.onRefreshComplete();
    }

    @Override
    public void autoRefresh() {
        // Defaults to starting the refresh at once.
        autoRefresh(true);
    }

    @Override
    public void autoRefresh(boolean atOnce) {
        mPtrFrameLayout.autoRefresh(atOnce);
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        super.setRefreshEnable(refreshEnable);
        mPtrFrameLayout.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
    }

    @Override
    public void backgroundRefresh() {
        mIsRefresh = true;
        // Marks the view as refreshing and starts the frame's refresh directly.
        mPtrFrameLayout.onRefresh();
    }
}
