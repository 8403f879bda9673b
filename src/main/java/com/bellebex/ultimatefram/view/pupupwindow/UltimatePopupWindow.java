/*
 * Base for popup windows that either inflate a layout or take a content view. init wires the popup
 * as its own touch, key and dismiss listener and then hands over to the subclass hooks initView
 * and initEvent. A popup closes on outside touches, on the back key or when a caller dismisses it.
 * Each dismissal restores the host window's alpha to 1 and then notifies the added listeners in
 * the order they were added. Each key is offered to an optional OnPopupKeyListener before the
 * default back-key handling runs.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.ultimatefram.util.Solve7PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 弹窗类的基类
 * </p>
 */

public abstract class UltimatePopupWindow extends Solve7PopupWindow implements
        View.OnTouchListener,
        PopupWindow.OnDismissListener,
        View.OnKeyListener {
    
    /**
     * Caller-owned tag; the popup itself never reads it or mFlag.
     */
    private Object mTag;
    private int mFlag;
    private Context mContext;
    /**
     * Host activity window. It stays null unless the context is an AppCompatActivity, and then
     * setAlpha does nothing.
     */
    private Window mWindow;
    private OnPopupKeyListener mOnKeyListener;
    /**
     * Created lazily by the first addOnDismissListener call, so onDismiss must allow for it being
     * null.
     */
    private List<OnDismissListener > mDismissListenerList;
    
    public UltimatePopupWindow (Context context) {
        // Layout id 0 means no content view. The layout-id constructors default outsideTouchable
        // to true.
        this (context, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    public UltimatePopupWindow (Context context, int width, int height, boolean outsideTouchable) {
        this (context, 0, width, height, outsideTouchable);
    }
    
    public UltimatePopupWindow (Context context, @LayoutRes int layoutId, int width, int height) {
        this (context, layoutId, width, height, true);
    }
    
    public UltimatePopupWindow (Context context, @LayoutRes int layoutId, int width, int height, boolean outsideTouchable) {
        // Inflating with a null root drops the layout root's own LayoutParams, so the size comes
        // only from width and height.
        this (context, layoutId != 0 ? LayoutInflater.from (context).inflate (layoutId, null) : null, width, height, outsideTouchable);
    }
    
    public UltimatePopupWindow (Context context, View v, boolean outsideTouchable) {
        this (context, v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, outsideTouchable);
    }
    
    public UltimatePopupWindow (Context context, View v, int width, int height, boolean outsideTouchable) {
        super (v, width, height, outsideTouchable);
        init (context, v);
    }
    
    protected void init (Context context, View v) {
        // With a null context everything below is skipped, including initView and initEvent, and
        // mContext stays null, leaving getResources nothing to read.
        if (context == null) {
            return;
        }
        mContext = context;
        if (context instanceof AppCompatActivity) {
            mWindow = ((AppCompatActivity) context).getWindow ();
        }
        if (v != null) {
            // The content view must be focusable in touch mode to receive key events, which routes
            // the back key into onKey.
            v.setOnKeyListener (this);
            v.setFocusable (true);
            v.setFocusableInTouchMode (true);
        }
        // Must come after mContext is assigned, because setBackPressEnable reads resources through
        // it.
        setBackPressEnable (true);
        setTouchable (true);
        setTouchInterceptor (this);
        setOnDismissListener (this);
        initView ();
        initEvent ();
    }
    
    @SuppressWarnings({"unchecked", "JavaDoc"})
    public <V extends View> V findViewById (@IdRes int id) {
        // The cast is unchecked, so a wrong target type throws ClassCastException at the caller's
        // assignment, not here.
        return (V) getContentView ().findViewById (id);
    }
    
    public void setOnClick (View.OnClickListener l, int... ids) {
        // Each id must resolve to a view inside the content view; an id with no view yields null
        // and the listener call throws.
        for (int id : ids) {
            findViewById (id).setOnClickListener (l);
        }
    }
    
    public void setAlpha (double value) {
        if (mWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = mWindow.getAttributes ();
        // 0 is fully transparent and 1 is opaque; onDismiss sets 1 to undo any dimming applied
        // while the popup was shown.
        lp.alpha = (float) value;
        mWindow.setAttributes (lp);
    }
    
    @Override
    public boolean onTouch (View v, MotionEvent event) {
        // Outside touches are always consumed, even when the popup stays open, while every other
        // action returns false and continues normally.
        if (event.getAction () == MotionEvent.ACTION_OUTSIDE) {
            if (isOutsideTouchable ()) {
                dismiss ();
            }
            return true;
        }
        return false;
    }
    
    public void setColorBackGroundDrawable (String colorStr, int alpha) {
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise. alpha, from 0 to 255, then scales the colour's own
        // alpha, so "#FF000000" with 128 gives roughly half-opaque black.
        ColorDrawable backGround = new ColorDrawable (Color.parseColor (colorStr));
        backGround.setAlpha (alpha);
        setBackgroundDrawable (backGround);
    }
    
    public void setBackPressEnable (boolean backPressEnable) {
        // Only below Android M does this change anything: enabling installs an empty bitmap
        // drawable as a non-null background, and disabling clears the background. From M upward
        // the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (backPressEnable) {
                setBackgroundDrawable (new BitmapDrawable (getResources (), (Bitmap) null));
            } else {
                setBackgroundDrawable (null);
            }
        }
    }
    
    public UltimatePopupWindow addOnDismissListener (@Nullable OnDismissListener listener) {
        if (mDismissListenerList == null) {
            mDismissListenerList = new ArrayList<> ();
        }
        if (listener != null) {
            mDismissListenerList.add (listener);
        }
        return this;
    }
    
    @Override
    public void onDismiss () {
        // The window alpha is restored before the listeners run, so they already see the undimmed
        // window.
        setAlpha (1);
        if (mDismissListenerList != null) {
            for (OnDismissListener listener : mDismissListenerList) {
                listener.onDismiss ();
            }
        }
    }
    
    public UltimatePopupWindow setOnKeyListener (OnPopupKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
        return this;
    }
    
    public void setFullScreenEnable (boolean enable) {
        try {
            @SuppressWarnings ("JavaReflectionMemberAccess")
            Method method = this.getClass ().getMethod ("setLayoutInScreenEnabled", boolean.class);
            method.setAccessible (true);
            try {
                method.invoke (this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace ();
            } catch (InvocationTargetException e) {
                e.printStackTrace ();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace ();
        }
    }
    
    @Override
    public boolean onKey (View v, int keyCode, KeyEvent event) {
        boolean handle = false;
        if (mOnKeyListener != null) {
            // The custom listener runs first; returning true stops the default back-key dismiss.
            handle = mOnKeyListener.onKey (v, keyCode, event);
        }
        if (!handle) {
            // Only the back key's ACTION_DOWN dismisses, so the matching up event cannot dismiss a
            // second time. The method returns the listener's result, so a default dismiss still
            // reports the key as unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction () == KeyEvent.ACTION_DOWN) {
                dismiss ();
            }
        }
        return handle;
    }
    
    public void setTag (Object tag) {
        mTag = tag;
    }
    
    public Object getTag () {
        return mTag;
    }
    
    public void setFlag (int flag) {
        mFlag = flag;
    }
    
    public int getFlag () {
        return mFlag;
    }
    
    public Context getContext () {
        return mContext;
    }
    
    @Nullable
    public Window getWindow () {
        return mWindow;
    }
    
    public Resources getResources () {
        // Requires init to have run with a non-null context.
        return mContext.getResources ();
    }
    
    public void setAdjustInputMethod (boolean adjustResize) {
        if (adjustResize) {
            // RESIZE lets the popup shrink when the soft keyboard opens; NOTHING leaves its layout
            // untouched.
            setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }
    
    public void showAtTop (View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen (location);
        // y is the anchor's top minus the popup height; for example, top 800 and height 300 give y
        // 500. With WRAP_CONTENT (getHeight returns -2) the content is measured for its height.
        int height = getHeight ();
        if (height < 0) {
            getContentView ().measure (View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = getContentView ().getMeasuredHeight ();
        }
        // With NO_GRAVITY, x and y are absolute screen coordinates, so the popup's left edge lines
        // up with the anchor's left edge.
        showAtLocation (anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
    }
    
    /**
     * Called from init during construction, which is before the subclass's own field initializers
     * have run.
     */
    protected abstract void initView ();
    
    protected abstract void initEvent ();
    
    /**
     * Return true to consume the key and suppress the default back-key dismiss.
     */
    public interface OnPopupKeyListener {
        boolean onKey (View v, int keyCode, KeyEvent event);
    }
}
