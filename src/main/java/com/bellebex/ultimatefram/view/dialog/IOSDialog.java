/*
 * Base dialog that calls the subclass's builder() from its constructor, so the content view and
 * widgets exist as soon as construction ends. It carries a caller-set tag and flag that subclasses
 * pass on to their click listeners, and it caches the decor view and resources on first request.
 * Cancel, dismiss and key listeners are collected in lists. The first add installs one inner
 * dispatcher as the single platform listener, which forwards each event to the collected listeners
 * in the order they were added. The platform setters are made final and deprecated to steer
 * callers to the add methods.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：所有IOSDialog的基类，此类是对Dialog的扩展
 */
public abstract class IOSDialog extends Dialog
{
    private View mContentView;
    private Object mTag;
    private List<OnKeyListener> mOnKeyListener;
    private List<OnCancelListener> mOnCancelListener;
    private List<OnDismissListener> mOnDismissListener;
    private int mFlag;
    private Resources mResource;
    
    public IOSDialog(Context context)
    {
        this(context, 0);
    }

    public IOSDialog(Context context, int style)
    {
        super(context, style);

        // Runs before the subclass constructor body and its field initializers, so builder() must
        // not rely on subclass fields that are set anywhere else.
        builder();
    }
    
    /**
     * 
     * @Description:构造器方法，供子类初始化成员
     */
    protected abstract void builder();

    /**
     * 
     * @Description:给dialog设置TAG
     * @param tag
     * @return IOSDialog
     */
    public IOSDialog setTag(Object tag)
    {
        this.mTag = tag;
        return this;
    }
    
    /**
     * 
     * @Description:获取该TAG
     * @return Object
     */
    public Object getTag()
    {
        return mTag;
    }
    
    /**
     * 
     * @Description:如果一个dialog多种用途，可用flag标记区分
     * @param flag
     * @return IOSDialog
     */
    public IOSDialog setFlag(int flag)
    {
        mFlag = flag;
        return this;
    }
    
    /**
     * 
     * @Description:配合setFlag设置Flag获取到该Flag值
     * @return int
     */
    public int getFlag()
    {
        return mFlag;
    }
    /**
     * 
     * @Description:获得整个Dialog的整体 view
     * @return View
     */
    public View getContentView()
    {
        // Looked up once on the first call and then returned from the cache.
        if (mContentView == null)
        {
            mContentView = getWindow().getDecorView();
        }
        return mContentView;
    }
    
    /**
     * 更改setContentView为IOS风格
     * 
     * @param layoutResID
     */
    public void setContentViewIos(int layoutResID)
    {
        
        // Inflated with no parent, so the root element's layout_* attributes are not turned into
        // layout params.
        setContentView(LayoutInflater.from(getContext()).inflate(
                layoutResID, null));
    }
    
    /**
     * 
     * @Description:流式设定该窗体的Gravity
     * @param gravity
     * @return IOSDialog
     */
    public IOSDialog setGravity(int gravity)
    {
        getWindow().setGravity(gravity);
        return this;
    }

    public void setOnClick(View.OnClickListener listener, int... id){
        for(int i:id){
            // Each id is resolved with findViewById against the dialog content and passed to the
            // View overload one at a time.
            setOnClick(listener, new View[]{findViewById(i)});
        }
    }

    public void setOnClick(View.OnClickListener listener, View... view){
        for(View i:view){
            i.setOnClickListener(listener);
        }
    }

    public Resources getResources(){
        if(mResource == null){
            mResource = getContext().getResources();
        }
        return mResource;
    }

    @Override
    @Deprecated
    public final void setOnCancelListener(OnCancelListener listener)
    {
        // Calling this directly replaces the dispatcher installed by addOnCancelListener, which
        // cuts off every listener added through it.
        super.setOnCancelListener(listener);
    }

    public <DIALOG extends Dialog> DIALOG addOnCancelListener(OnCancelListener listener){
        // The dispatcher is installed only when the list is first created. A null listener still
        // triggers this, so add(null) only sets up dispatch.
        if(mOnCancelListener == null){
            mOnCancelListener = new ArrayList<>();
            setOnCancelListener(new CancelListenerCompat());
        }
        if(listener != null){
            mOnCancelListener.add(listener);
        }
        return (DIALOG) this;
    }

    @Override
    @Deprecated
    public final void setOnDismissListener(OnDismissListener listener)
    {
        super.setOnDismissListener(listener);
    }
    public <DIALOG extends Dialog> DIALOG addOnDismissListener(OnDismissListener listener){
        if(mOnDismissListener == null){
            mOnDismissListener = new ArrayList<>();
            setOnDismissListener(new DismissListenerCompat());
        }
        if(listener != null){
            mOnDismissListener.add(listener);
        }
        return (DIALOG) this;
    }

    @Override
    @Deprecated
    public final void setOnKeyListener(OnKeyListener listener)
    {
        super.setOnKeyListener(listener);
    }

    public <DIALOG extends Dialog> DIALOG addOnKeyListener(OnKeyListener listener){
        if(mOnKeyListener == null){
            mOnKeyListener = new ArrayList<>();
            setOnKeyListener(new OnKeyListenerCompat());
        }
        if(listener != null){
            mOnKeyListener.add(listener);
        }
        return (DIALOG) this;
    }


    /**
     * Forwards a cancel to every added listener in insertion order; a listener added twice is
     * called twice.
     */
    private class CancelListenerCompat implements OnCancelListener {
        @Override
        public void onCancel(DialogInterface p1) {
            Iterator<OnCancelListener> ii = mOnCancelListener.iterator();
            OnCancelListener i;
            while(ii.hasNext()){
                i = ii.next();
                i.onCancel(p1);
            }
        }
    }

    private class DismissListenerCompat implements OnDismissListener {
        @Override
        public void onDismiss(DialogInterface p1) {
            Iterator<OnDismissListener> ii = mOnDismissListener.iterator();
            OnDismissListener i;
            while(ii.hasNext()){
                i = ii.next();
                i.onDismiss(p1);
            }
        }
    }

    private class OnKeyListenerCompat implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface p1, int p2, KeyEvent p3) {
            Iterator<OnKeyListener> ii = mOnKeyListener.iterator();
            OnKeyListener i;
            while(ii.hasNext()){
                i = ii.next();
                // The first listener that consumes the key stops the loop, so later listeners
                // never see that event and the dialog's default key handling is skipped.
                if(i.onKey(p1, p2, p3)){
                    return true;
                }
            }
            // No listener consumed the key, so the dialog handles it as usual.
            return false;
        }
    }
}
