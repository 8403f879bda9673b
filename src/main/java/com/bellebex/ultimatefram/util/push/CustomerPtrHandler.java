/*
 * Serves as the pull-to-refresh header for a cube PtrFrameLayout, showing a WSCircleCD loading
 * view and reacting to the frame's UI callbacks. On the first prepare it installs a
 * CustomerPtrUIHandlerHook, so when refreshing ends the frame runs that hook instead of finishing
 * straight away. The hook calls back here, the loading view plays its completion and reports to
 * onRefreshComplete, which resumes the hook so the frame can finish. If there is no loading view,
 * the hook is resumed at once.
 */
package com.bellebex.ultimatefram.util.push;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.WSCircleCD;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomerPtrHandler extends FrameLayout implements PtrUIHandler, CustomerPtrUIHandlerHook.OnPtrUIHandlerHookCallback, WSCircleCD.OnRefreshCompleteCallback {
    private CustomerPtrUIHandlerHook handlerHook;
    private WSCircleCD pullLoadingView;

    public CustomerPtrHandler(Context context) {
        this(context, null);
    }

    public CustomerPtrHandler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerPtrHandler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.item_refresh_header, this);
        pullLoadingView = findViewById(R.id.iv_rotate);
        // Registers this header so the loading view reports the end of its completion through
        // onRefreshComplete.
        pullLoadingView.setCompleteCallback(this);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // The animation restarts on reset so it is already running at the next pull.
        if (checkNotNull(pullLoadingView)) {
            pullLoadingView.setVisibility(VISIBLE);
            //重新开始
            pullLoadingView.startAnimator();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // The hook is created only once and kept for later refreshes, so the frame settings below
        // are also applied only once.
        if (!checkNotNull(handlerHook)) {
            handlerHook = new CustomerPtrUIHandlerHook(this);
            frame.setRefreshCompleteHook(handlerHook);
            checkNotNull(pullLoadingView);
            // Loading is shown for at least 1200 ms even if data arrives sooner, and closing the
            // header takes 800 ms.
            frame.setLoadingMinTime(1200);
            frame.setDurationToCloseHeader(800);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        if (checkNotNull(pullLoadingView)) {
            pullLoadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The view is redrawn only while the finger is dragging and the frame is neither loading
        // nor showing completion.
        if (isUnderTouch && status != PtrFrameLayout.PTR_STATUS_LOADING && status != PtrFrameLayout.PTR_STATUS_COMPLETE) {
            ptrIndicator.getCurrentPosY();
            if (checkNotNull(pullLoadingView)) {
                pullLoadingView.dispatchInvalidate();
            }
        }
    }

    @Override
    public void onPtrUIHandlerHookStart() {
        if (checkNotNull(pullLoadingView)) {
            pullLoadingView.refreshComplete();
        } else {
            onRefreshComplete();
        }
    }

    @Override
    public void onRefreshComplete() {
        if (checkNotNull(handlerHook)) {
            // Resuming lets the frame carry on with the completion it paused when it ran the hook.
            handlerHook.resume();
        }
    }

    private boolean checkNotNull(Object component) {
        return component != null;
    }
}
