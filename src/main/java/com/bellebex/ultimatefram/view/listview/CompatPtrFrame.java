/*
 * Pull-to-refresh frame preset with a background color, a Material header, pull tuning and the
 * system touch slop. A pull starts only when refresh is enabled and the content can be pulled
 * down. Adding the first listener turns refresh on. When a refresh begins, every registered
 * listener is told, and completion is posted to run one second later whatever the listeners do;
 * mIsRefresh is true between onRefresh and onRefreshComplete.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 兼容PtrFrame
 */
public class CompatPtrFrame extends PtrFrameLayout {

    private AnimationDrawable mAnimation;
    /**
     * False until the first listener is added or setRefreshEnable(true) is called;
     * checkCanDoRefresh reads it on each pull.
     */
    private boolean           mRefreshEnable;

    /**
     * Created on the first add; holds each listener at most once, in the order added.
     */
    private List<OnRefreshListener> mRefreshList;
    private boolean                 mIsRefresh;

    public CompatPtrFrame(Context context) {
        this(context, null);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setPtrFrameBackgroundColor(getResources().getColor(R.color.c_f0f0f0));
        initFrameSet();
        buildHeaderView();
        prepareRefreshHandler();
        // Horizontal moves do not start a pull, so horizontal scrolling inside the content keeps
        // working.
        disableWhenHorizontalMove(true);
        try {
            // Reflection writes the library's private mPagingTouchSlop with the system touch slop;
            // if the field does not exist, the trace is printed and the library value stays.
            Field field = PtrFrameLayout.class.getDeclaredField("mPagingTouchSlop");
            field.setAccessible(true);
            field.setInt(this, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFrameSet() {
        // 设置下拉刷新处理策略
        setPullToRefresh(false);
        // 设置刷新时移动头
        setKeepHeaderWhenRefresh(true);
        // 设置拉动比例
        setResistance(3.1f);
        // 设置拉动高度比例
        setRatioOfHeaderHeightToRefresh(1.2f);
        // 设置一次下拉刷新完成后执行回弹动画时间
        setDurationToClose(200);
        // 设置完成后的header回弹时间
        setDurationToCloseHeader(1000);
        // 设置刷新的最小时间
        setLoadingMinTime(100);
    }

    private void buildHeaderView() {
        MaterialHeader header = new MaterialHeader(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        // The header is linked to this frame and registered as a UI handler, so it follows pull
        // and refresh state.
        header.setPtrFrameLayout(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));
        addPtrUIHandler(header);
        setHeaderView(header);
    }

    private void prepareRefreshHandler() {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions must hold: refresh enabled and the content scrolled to its top.
                return mRefreshEnable && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The delayed completion runs even if a listener has already called
                // onRefreshComplete, so a refresh lasts at most about one second.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshComplete();
                    }
                }, 1000);
                // Listeners run after the completion is posted.
                onRefresh();
            }
        });
    }

    @Deprecated
    public void setOnRefreshListener(OnRefreshListener listener) {
        addOnRefreshListener(listener);
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        if (listener != null) {
            // Refresh is enabled only when the list is first created; after
            // setRefreshEnable(false), adding more listeners does not enable it again.
            if (mRefreshList == null) {
                mRefreshList = new ArrayList<>();
                setRefreshEnable(true);
            }

            // Duplicates are found with equals and skipped.
            if (!mRefreshList.contains(listener)) {
                mRefreshList.add(listener);
            }
        }
    }

    public void onRefresh() {
        // The flag is set even when no listeners are registered.
        mIsRefresh = true;
        if (mRefreshList == null) {
            return;
        }
        for (OnRefreshListener listener : mRefreshList) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        mIsRefresh = false;
        // Clears the flag before telling the library the refresh is done.
        super.refreshComplete();
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.mRefreshEnable = refreshEnable;
    }

    public void setPtrFrameBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public boolean isRefreshEnable() {
        return mRefreshEnable;
    }

    public boolean isRefresh() {
        return mIsRefresh;
    }
}
