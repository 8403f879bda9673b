/*
 * WebView that decides, for each gesture, whether to keep touches or give them to its parent. If
 * the page was at its top when the finger went down and the finger then moves down more than 2 px,
 * the parent may intercept the rest of that gesture; otherwise the parent is told not to
 * intercept. Links open inside the same view.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PaginationWebView extends WebView {

    /**
     * Y of the last ACTION_DOWN; moves are compared with it, not with the previous move, so a down
     * at 100 followed by moves at 101 and 103 hands off on the second move.
     */
    private float mLastY;
    private boolean mAllowDragBottom = true;
    private boolean mInterceptTouch = true;

    public PaginationWebView(Context context) {
        super(context, null);
        setWebViewClient(new PaginationWebClient());
    }

    public PaginationWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setWebViewClient(new PaginationWebClient());
    }

    public PaginationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(new PaginationWebClient());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        float newY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = newY;
                mInterceptTouch = true;
                // Computed only on ACTION_DOWN, so reaching the top in mid-gesture does not allow
                // the hand-off until the next touch.
                mAllowDragBottom = getScrollY() == 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once handed off, every later move returns false without reaching the WebView,
                // until the next ACTION_DOWN resets the flag.
                if (!mInterceptTouch) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                //we knew the move direction
                if (mAllowDragBottom && newY - mLastY > 2) {
                    //at the top and dragging down: hand the rest of this gesture to the parent
                    mInterceptTouch = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            default:
                break;
        }
        //keep the parent from intercepting while this view handles the gesture
        getParent().requestDisallowInterceptTouchEvent(mInterceptTouch);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        //we always intercept touch in webview
        getParent().requestDisallowInterceptTouchEvent(true);
        return result;
    }

    private class PaginationWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //open links inside this webview
            view.loadUrl(url);
            return true;
        }
    }
}
