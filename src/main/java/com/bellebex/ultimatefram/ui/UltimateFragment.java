/*
 * Provides an abstract base fragment that wraps every screen in a shared root layout holding a
 * title bar and a content container. onCreateView reads the arguments and builds the root, then
 * calls the subclass hooks in a fixed order: setContentView or setCustomContentView, then
 * initView, then initEvent. Around that it keeps a cache of views by id, dialogs and popups keyed
 * by int ids, and a lazily built worker pool. It also has navigation helpers that replace
 * fragments, hide the previous one, send results to a target fragment and pop the back stack.
 * Argument and bundle types are chosen by the first letter of each key, and onDestroy releases the
 * pool, dialogs, popups and window views.
 */
package com.bellebex.ultimatefram.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.ACache;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements the bar's click callbacks itself: a left click drives back navigation, and title and
 * right clicks do nothing until a subclass overrides them. setOnFlexibleClickListener must be
 * called before any of these callbacks receive clicks.
 */
public abstract class UltimateFragment extends Fragment implements FlexibleBar.OnFlexibleBarClickListener {
    /**
     * Starts with 'b', so getArgument and setBundleArgument treat it as a boolean. When it is
     * true, the left bar button finishes the activity instead of popping the back stack.
     */
    public static final String IS_FINISH = "b_is_finish";
    /**
     * Starts with 's', so it is read as a string, and a missing key becomes "". A non-empty value
     * becomes the bar title during onCreateView.
     */
    public static final String FLEX_TITLE = "s_flex_title";

    protected ACache aCache;//数据缓存
    protected Compatible mCompatible;

    /**
     * Copied from the IS_FINISH argument in onCreateView and changed by setIsFinish.
     * onLeftClickListener also sets it to true when there is nothing left on the back stack to
     * pop.
     */
    private boolean mIsFinish;
    /**
     * Result code sent by the left bar button, either to the activity or to the target fragment.
     * It stays 0 until setResultCode changes it.
     */
    private int mResultCode = 0;

    private View mContentView; // 内容
    private ViewGroup mView; // 父容器
    private FlexibleBar mFlexibleBar;

    private ExecutorService mThreadPool;

    /**
     * Fragment that was hidden when replaceFragment showed this one. When this fragment pops or
     * sees a back key, that fragment and its visible child get onReshow.
     */
    private Fragment mTransferFrag;
    /**
     * Captured once in onCreateView from getTargetFragment. When it is non-null, results go to it,
     * and replacements made from here keep forwarding to it with the same request code.
     */
    private Fragment mTargetFragment;

    private ProgressDialog mProgressDialog; // 全局请求等待框

    /**
     * Keyed by the caller's dialog id. It is created on the first showDialog and set back to null
     * in onDestroy.
     */
    private SparseArray<ManagedDialog> mManagedDialogs;
    private SparseArray<ManagedPopupWindow> mManagedPopups;
  /**
   * Views added to a window manager, keyed by the flag argument. onDestroy removes only the
   * entries under key 0, and it removes them from the activity's window manager.
   */
  private SparseArray<View> mWindowViews;
    /**
     * Id-to-view cache filled by findViewById. It is created in onCreateView, so findViewById must
     * not be used before the view is built.
     */
    private SparseArray<View> mViews; // 缓存

 protected int mScreenWidth; // 屏幕宽度
    protected int mScreenHeight; // 屏幕高度

    protected float mScreenScale; // 屏幕密度
    /**
     * Key under which getAcacheShopNum reads the cached count string from ACache.
     */
    protected String TAG="ShopCarNum";

    /**
     * Final, so subclasses shape the screen only through setContentView, setCustomContentView,
     * initView and initEvent, which run in that order. The bar title and the target fragment are
     * already set before any of them runs.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Recreated on every view build, so views from an earlier view hierarchy of this fragment
        // are never returned.
        mViews = new SparseArray<>(); // 基本参数

        Map<String, Object> args = getArgument(new String[]{IS_FINISH, FLEX_TITLE});
        // The cast cannot fail: getArgument always stores a Boolean for a key starting with 'b',
        // and false when the key is absent.
        mIsFinish = (boolean) args.get(IS_FINISH);
        if (getArguments() != null) {
            UltimateLogger.d("Bundle arguments:" + getArguments().toString());
        }

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself. mView must be set before the next lines, since findViewById searches it.
        mView = (ViewGroup) inflater.inflate(R.layout.lay_base,
                container, false); // 获得整个父容器
        FrameLayout contentView = (FrameLayout) findViewById(R.id.content); // 获得内容视图容器
        mFlexibleBar = (FlexibleBar) findViewById(R.id.flexible); // 获得标题栏视图

        // An empty or missing title leaves the bar's own title unchanged.
        Object flexTitle = args.get(FLEX_TITLE);
        if (!isEmpty(flexTitle)) {
            setFlexTitle(UltimateUtils.getString(flexTitle)); // 设置bar标题
        }
        // Read before init and the subclass hooks, so replacements made during initView or
        // initEvent already forward to the target.
        mTargetFragment = getTargetFragment(); // 注入属性

        // Runs before the content is added. It may detach the bar from mView, so the subclass
        // hooks see the final layout.
        init();

        // 获得内容布局
        int viewResID = setContentView();

        // 获得自定义布局
        View setCustomContentView = setCustomContentView();

        // A custom view takes priority over the layout id. If the custom view is null and the id
        // is 0, the container stays empty and getContentView returns null.
        if (setCustomContentView != null) {
            mContentView = setCustomContentView;
            contentView.addView(setCustomContentView);
        } else if (viewResID != 0) {
            // Inflated against the container so the layout params match it, but attached only by
            // the explicit addView below.
            mContentView = inflater.inflate(viewResID, contentView, false);
            contentView.addView(mContentView);
        }

        // Runs after the content is in place and before initView.
        setupSystemBar(); // 设置状态栏颜色

        initView(); // 加载自定义布局
        initEvent(savedInstanceState);

        return mView; // 返回父容器
    }

    /**
     * The dialog is built once per fragment with the first Activity passed in. Later calls reuse
     * it whatever activity they give.
     */
    protected void showProgressDialog(Activity context) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(context, R.style.DialogThemeCompat);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
        // Called after show(), which swaps the default progress layout for the request layout.
        mProgressDialog.setContentView(R.layout.common_request_layout);
    }

    protected void dismissProgressDialog() {
        Log.d("dismissProgressDialog", "dismissProgressDialog");
        // Does nothing when the dialog was never built or is already hidden, so repeated calls,
        // such as the one in onDestroy, are harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns false for a null or finishing activity and true otherwise, logging the reason for a
     * false result.
     */
    private static boolean isLiving(AppCompatActivity activity) {
        if (activity == null) {
            Log.d("wisely", "activity == null");
            return false;
        } else if (activity.isFinishing()) {
            Log.d("wisely", "activity is finishing");
            return false;
        }
        return true;
    }

    /**
     * 注入参数
     */
    private void init() {
        // Screen size and density are copied into fields once per view build for subclasses to
        // use.
        mScreenWidth = ScreenInfo.getWidth();
        mScreenHeight = ScreenInfo.getHeight();
        mScreenScale = ScreenInfo.getScale();

        hideInput();

        // The bar is detached when a subclass returns false from getFlexibleVisibility, or when
        // this fragment is nested in another fragment, so nested screens show no bar of their own.
        // mFlexibleBar still points to the detached bar, so the setFlex methods keep working on it
        // with nothing visible.
        if (!getFlexibleVisibility() || getParentFragment() != null) {
            mView.removeView((View) mFlexibleBar);
        }

        // Injected with the root after the decision about the bar, so it sees the final tree.
        mCompatible = Compatible.inject(mView);
    }

    private void setupSystemBar() {
        FragmentActivity activity = getActivity();
        // Only an UltimateActivity host with a non-null tint manager gets its system bar set up.
        // Any other host is left unchanged.
        if (activity instanceof UltimateActivity) {
            UltimateActivity ultimateActivity = (UltimateActivity) activity;
            SystemBarTintManager systemBarTintManager = ultimateActivity.getSystemBarTintManager();
            if (systemBarTintManager != null) {
                systemBarTintManager.setupSystemBarWithFragment(ultimateActivity, this);
            }
        }
    }

    /**
     * 获得顶层父容器
     *
     * @return ViewGroup
     */
    public ViewGroup getRootView() {
        return mView;
    }

    public View getContentView() {
        return mContentView;
    }

    public FlexibleBar getFlexibleBar() {
        return mFlexibleBar;
    }

    /**
     * Until this is called, the three bar callbacks below never fire.
     */
    public void setOnFlexibleClickListener() {
        mFlexibleBar.setOnFlexibleClickListener(this);
    }

    public void setFlexRightTextEnable(boolean enable) {
        mFlexibleBar.setRightTextEnable(enable);
    }

    public void setFlexRightText(CharSequence text) {
        mFlexibleBar.setRightText(text);
    }

    public void setFlexRightText(int text) {
        setFlexRightText(getString(text));
    }

    public void setFlexTitle(CharSequence title) {
        mFlexibleBar.setTitle(title);
    }

    public void setFlexTitleTextSize(float size) { mFlexibleBar.setTitleTextSize(size);}

    public String getFlexTitle(){ return mFlexibleBar.getTitle();}

    public void setFlexTitle(int title) {
        // Guarded because getString needs an attached context. When the fragment is detached the
        // call is silently ignored, unlike the other int overloads, which call getString directly.
        if (isAdded()) setFlexTitle(getString(title));
    }

    public void setFlexLeftText(CharSequence title) {
        mFlexibleBar.setLeftText(title);
    }

    public void setFlexLeftText(int text) {
        setFlexLeftText(getString(text));
    }

    public void setFlexRightTextVisible(int visibility) {
        mFlexibleBar.setRightTextVisible(visibility);
    }

    public void setFlexRightTextSize(float size) {
        mFlexibleBar.setRightTextSize(size);
    }

    public void setFlexLeftTextSize(float size) {
        mFlexibleBar.setLeftTextSize(size);
    }

    public void setCustomFlexTitle(View view) {
        mFlexibleBar.setCustomFlexTitle(view);
    }

    public void setCustomFlexLeftView(View customView) {
        mFlexibleBar.setCustomLeftView(customView);
    }

    public void setCustomFlexRightView(View customView) {
        mFlexibleBar.setCustomRightView(customView);
    }

    public void setFlexBackgroundColor(int colorId) {
        mFlexibleBar.setBackgroundColor(colorId);
    }

    public void setFlexRightTextColor(int color){
       mFlexibleBar.setRightTextColor(color);
    }

    public void setFlexRightTextColor(ColorStateList colors){
        mFlexibleBar.setRightTextColor(colors);
    }

    public void setFlexLeftTextColor(int color){
        mFlexibleBar.setLeftTextColor(color);
    }

    public void setFlexLeftTextColor(ColorStateList colors){
        mFlexibleBar.setLeftTextColor(colors);
    }

    public void setFlexLeftBadgeCount(int count){
        mFlexibleBar.setLeftBadgeCount(count);
    }

    public void setFlexLeftBadgeVisible(boolean isVisible){
        mFlexibleBar.setLeftBadgeVisible(isVisible);
    }

    public void setFlexRightBadgeVisible(boolean isVisible){
        mFlexibleBar.setRightBadgeVisible(isVisible);
    }

    public void setLinViewVisible(int visibility){
        mFlexibleBar.setLinViewVisible(visibility);
    }

    /**
     * Back order: a deeper child stack pops first; then finish mode ends the activity; otherwise
     * the activity's back stack is popped, or a result is sent if there is a target.
     */
    @Override
    public void onLeftClickListener() {
        // Returns early so one press never both pops a child and leaves the screen.
        if (processChildPop()) {// 判断是否存居内部Fragment
            return;
        }
        // In finish mode the activity gets mResultCode with null data and then finishes.
        if (mIsFinish) {
            setActivityResult(mResultCode, null);
        } else {
            // When entries exist, a fragment with a target sends mResultCode to it; setResult also
            // pops. A fragment without a target only pops.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (mTargetFragment != null) {
                    setResult(mResultCode, null);
                } else {
                    popBackStack();
                }
            } else {
                // With an empty back stack there is nothing to pop, so the flag is set and the
                // method recurses once into the finish branch. Example: a root fragment with 0
                // entries finishes its activity with mResultCode.
                mIsFinish = true;
                onLeftClickListener();
            }
        }
    }

    private boolean processChildPop() {
        // Uses more than 1, not more than 0, so the last child entry is never popped here. The
        // parent handles that press instead.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public void setIsFinish(boolean finish) {
        mIsFinish = finish;
    }

    @Override
    public void onTitleClickListener() {
    }

    @Override
    public void onRightClickListener() {
    }

    public void setTitleClickable(boolean clickable) {
        mFlexibleBar.setTitleClickable(clickable);
    }

    protected boolean getFlexibleVisibility() {
        return true;
    }

    /**
     * True when exactly one fragment is registered with the activity's manager. replaceFragment
     * uses this to choose a plain replace over a back-stack push.
     */
    public boolean isRootFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        return UltimateUtils.getCollectionSize(fragments) == 1;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * Walks both arrays by the same index, so visible must be at least as long as viewResIds.
     */
    public void setViewVisible(int[] viewResIds, int[] visible) {
        for (int i = 0; i < viewResIds.length; i++) {
            setViewVisible(viewResIds[i], visible[i]);
        }
    }

    public void setViewVisible(View[] views, int[] visible) {
        for (int i = 0; i < views.length; i++) {
            setViewVisible(views[i], visible[i]);
        }
    }

    public void setViewVisible(View view, int visible) {
        view.setVisibility(visible);
    }

    /**
     * Resolved through the cached lookup, so the id must exist under the root view.
     */
    public void setViewVisible(int viewResId, int visible) {
        View view = findViewById(viewResId);
        view.setVisibility(visible);
    }


    public void setText(int viewResId, int stringResId) {
        setText(findViewById(viewResId), stringResId);
    }

    public void setText(int viewResId, Object value) {
        setText(findViewById(viewResId), value);
    }

    /**
     * Views that are not TextViews, including null, are ignored. An empty value clears the text
     * instead of showing its toString.
     */
    public void setText(View view, Object value) {
        if (view instanceof TextView) {
            ((TextView) view).setText(isEmpty(value) ? "" : value.toString());
        }
    }

    public void setText(View view, int stringResId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(stringResId);
        }
    }

    /**
     * Ids are resolved first, then texts are set by matching index. Views that are not TextViews
     * are skipped.
     */
    public void setText(int textViewIds[], Object texts[]) {
        View[] views = new View[textViewIds.length];
        for (int i = 0; i < textViewIds.length; i++) {
            views[i] = findViewById(textViewIds[i]);
        }
        setText(views, texts);
    }

    public void setText(View[] views, Object values[]) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof TextView) {
                ((TextView) views[i]).setText(UltimateUtils.getString(values[i]));
            }
        }
    }

    public void setText(int id[], String texts[], int formatId[]) {
        View[] views = new View[id.length];
        for (int i = 0; i < id.length; i++) {
            views[i] = findViewById(id[i]);
        }
        setText(views, texts, formatId);
    }

    /**
     * A formatId of 0 sets the text unchanged. Any other id is used as a format string filled with
     * the text, e.g. a "%s items" resource with "3" shows "3 items".
     */
    public void setText(View[] views, String texts[], int formatId[]) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof TextView) {
                if (formatId[i] == 0) {
                    ((TextView) views[i]).setText((texts[i]));
                } else {
                    ((TextView) views[i]).setText(getString(formatId[i], texts[i]));
                }
            }
        }
    }

    public String getTextViewText(int viewResId) {
        return getTextViewText(findViewById(viewResId));
    }

    public String getTextViewText(View view) {
        // Returns null for views that are not TextViews, including a missing id.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public String getTextViewText(int viewResId, String defaultText) {
        return getTextViewText(findViewById(viewResId), defaultText);
    }

    /**
     * Returns defaultText when the view is not a TextView or its text is empty.
     */
    public String getTextViewText(View view, String defaultText) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        return isEmpty(text) ? defaultText : text;
    }

    public void setTextHint(int viewId, Object text) {
        setTextHint(findViewById(viewId), text);
    }

    public void setTextHint(View view, Object text) {
        if (view instanceof TextView) {
            ((TextView) view).setHint(UltimateUtils.getString(text));
        }
    }

    public void setTextColorResource(int viewResId, int colorResId) {
        // Resolves the color resource to an int before delegating. Views that are not TextViews
        // are skipped further down.
        setTextColor(viewResId, getResources().getColor(colorResId));
    }

    public void setTextColorResource(View view, int colorResId) {
        setTextColor(view, getResources().getColor(colorResId));
    }

    public void setTextColor(int viewResId, int color) {
        setTextColor(findViewById(viewResId), color);
    }

    public void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Re-applies each view's current size, which is in pixels, through compatTextSize(TextView,
     * float). Every id must name a TextView, or the cast fails.
     */
    public void compatTextSize(int... viewResIds) {
        for (int viewResId : viewResIds) {
            TextView textView = (TextView) findViewById(viewResId);
            compatTextSize(textView, textView.getTextSize());
        }
    }

    public void compatTextSize(TextView... views) {
        for (TextView textView : views) {
            compatTextSize(textView, textView.getTextSize());
        }
    }

    /**
     * A CompatTextView receives the size unchanged. Other TextViews get the size scaled by
     * Compatible.compatTextSize and applied in pixels.
     */
    public void compatTextSize(TextView[] views, float[] size) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof CompatTextView) {
                views[i].setTextSize(size[i]);
            } else {
                compatTextSize(views[i], size[i]);
            }
        }
    }

    public void compatTextSize(int viewResId, Float size) {
        compatTextSize(((TextView) findViewById(viewResId)), size);
    }

    public void compatTextSize(TextView view, float size) {
        if (view instanceof CompatTextView) {
            // setTextSize(float) treats the value as sp. The else branch instead sets the scaled
            // value as raw pixels.
            view.setTextSize(size);
        } else view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
    }

    public boolean isEmpty(Object value) {
        // All emptiness checks in this class go through this one UltimateUtils rule.
        return UltimateUtils.isEmpty(value);
    }

    /**
     * set several view's listener
     *
     * @param listener onClick listener
     * @param resIds   view's id resource
     */
    public void setOnClick(View.OnClickListener listener, int... resIds) {
        // Each id is looked up through the view cache and must exist under the root.
        for (int id : resIds) {
            View v = findViewById(id);
            setOnClick(listener, v);
        }
    }

    /**
     * set the same listener to several views
     *
     * @param listener onClick listener
     * @param clicks   views
     */
    public void setOnClick(View.OnClickListener listener, View... clicks) {
        for (View v : clicks)
            v.setOnClickListener(listener);
    }

    /**
     * Walks the ids and flags by matching index, and passes enableChildren unchanged to each call.
     */
    public void setEnables(int[] viewIds, boolean[] enables, boolean... enableChildren) {
        for (int i = 0; i < viewIds.length; i++) {
            setEnable(viewIds[i], enables[i], enableChildren);
        }
    }

    public void setEnables(View[] views, boolean[] enables, boolean... enableChildren) {
        for (int i = 0; i < views.length; i++) {
            setEnable(views[i], enables[i], enableChildren);
        }
    }

    /**
     * set view's enable and all its children's
     *
     * @param viewResId      view's id
     * @param isEnable       isEnable
     * @param enableChildren all children
     */
    public void setEnable(int viewResId, boolean isEnable, boolean... enableChildren) {
        setEnable(findViewById(viewResId), isEnable, enableChildren);
    }

    /**
     * set view's enable and all its children's
     *
     * @param view           view
     * @param isEnable       isEnable
     * @param enableChildren all children
     */
    public void setEnable(View view, boolean isEnable, boolean... enableChildren) {
        // Children are changed only when the first enableChildren flag is true, and only direct
        // children. Grandchildren keep their own enabled state.
        view.setEnabled(isEnable);
        if (enableChildren.length > 0 && enableChildren[0]) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                    View v = vg.getChildAt(i);
                    v.setEnabled(isEnable);
                }
            }
        }
    }

    /**
     * Reads the enabled state of the cached view. The id must exist.
     */
    public boolean isEnable(int viewResId) {
        return isEnable(findViewById(viewResId));
    }

    /**
     * is this view enable
     *
     * @param view view
     * @return boolean
     */
    private boolean isEnable(View view) {
        return view.isEnabled();
    }

    /**
     * set view's tag
     *
     * @param viewResId view id
     * @param obj       tag
     */
    public void setViewTag(int viewResId, Object obj) {
        setViewTag(findViewById(viewResId), obj);
    }

    /**
     * set view's tag
     *
     * @param view view
     * @param obj  tag
     */
    public void setViewTag(View view, Object obj) {
        view.setTag(obj);
    }

    public Object getViewTag(int viewResId) {
        return getViewTag(findViewById(viewResId));
    }

    /**
     * get tag from view
     *
     * @param view view
     * @return view's tag
     */
    private Object getViewTag(View view) {
        return view.getTag();
    }

    /*
     * dialog function
     */
    public final boolean showDialog(int id) {
        return showDialog(id, null, null);
    }

    public final boolean showDialog(int id, Bundle args) {
        return showDialog(id, args, null);
    }

    /**
     * The first call for an id asks onCreateDialog. A null result returns false and caches
     * nothing, so the next call asks again. Later calls reuse the cached dialog, and
     * onPrepareDialog runs before every show.
     */
    public final boolean showDialog(int id, Bundle args, Object cookie) {
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = createDialog(id, null, args, cookie);
            if (md.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, md);
        }

        // Args and cookie are overwritten on each show, so they always belong to the latest call,
        // even for a reused dialog.
        md.mArgs = args;
        md.mTag = cookie;

        onPrepareDialog(id, md.mDialog, args, cookie);
        md.mDialog.show();
        return true;
    }

    public final boolean showDialog(int id, AlertDialog dialog) {
        return showDialog(id, dialog, null, null);
    }

    /**
     * The supplied dialog replaces any dialog cached under the id, so a dialog built for the row
     * just tapped is the one shown. A null dialog returns false even if the id is cached.
     */
    public final boolean showDialog(int id, AlertDialog dialog, Bundle args, Object cookie) {
        if (dialog == null) {
            return false;
        }
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        // An existing entry keeps its slot and only has its dialog swapped. The dialog it held
        // before is not dismissed here.
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            mManagedDialogs.put(id, md);
        }
        md.mDialog = dialog;

        md.mArgs = args;
        md.mTag = cookie;

        onPrepareDialog(id, md.mDialog, args, cookie);
        md.mDialog.show();
        return true;
    }

    /**
     * Returns onCreateDialog's result for the id, null included, and showDialog treats null as
     * failure.
     */
    private AlertDialog createDialog(Integer id, Bundle state, Bundle args, Object tag) {
        final AlertDialog dialog = onCreateDialog(id, args, tag);
        if (dialog == null) return null;

        return dialog;
    }

    /**
     * Dismiss a dialog that was previously shown with showDialog(int).
     *
     * @param id The id of the managed dialog.
     * @throws IllegalArgumentException if the id was not previously shown via
     *                                  showDialog(int).
     * @see #showDialog(int)
     * @see #removeDialog(int)
     */
    public final void dismissDialog(int id) {
        // Unlike removeDialog, an unknown id throws IllegalArgumentException. A dismissed dialog
        // stays cached, so showDialog can show it again without rebuilding it.
        if (mManagedDialogs == null) {
            throw missingDialog(id);
        }

        final ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            throw missingDialog(id);
        }
        md.mDialog.dismiss();
    }

    private IllegalArgumentException missingDialog(int id) {
        return new IllegalArgumentException("no dialog with id " + id
                + " was ever shown via Activity#showDialog");
    }

    /**
     * Removes any internal references to a dialog managed by this fragment.
     * If the dialog is showing, it will dismiss it as part of the clean up.
     *
     * @param id The id of the managed dialog.
     * @see #dismissDialog(int)
     * @see #showDialog(int)
     */
    public final void removeDialog(int id) {
        // Unknown ids are ignored. After removal, the next showDialog for this id calls
        // onCreateDialog again.
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
                mManagedDialogs.remove(id);
            }
        }
    }

    /**
     * Called by showDialog() the first time a dialog with the given id is shown.
     * Fragments can use this method for initial managed dialog creation.
     *
     * @param id   The id of the dialog to be created.
     * @param args The dialog arguments provided to showDialog().
     * @return The newly created dialog or null.
     * @see #onPrepareDialog(int, AlertDialog, Bundle, Object)
     */
    protected AlertDialog onCreateDialog(int id, Bundle args, Object cookie) {
        return null;
    }

    /**
     * Called by showDialog() before showing the dialog.
     * This dialog was previously created by onCreateDialog or passed to showDialog.
     * Subclasses may override this method to modify the dialog before
     * it is being shown.
     *
     * @param id     The id of the managed dialog.
     * @param dialog The managed dialog.
     * @param args   The dialog arguments provided to showDialog().
     */
    protected void onPrepareDialog(int id, AlertDialog dialog, Bundle args, Object cookie) {
    }

    /**
     * Returns the cached dialog, or null when the id was never shown or was removed.
     */
    public final Dialog findDialog(int id) {
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null)
                return md.mDialog;
        }
        return null;
    }

    /*
     * popupWindow function
     */
    public final boolean showPopupWindow(int id) {
        return showPopupWindow(id, null, null);
    }

    public final boolean showPopupWindow(int id, Bundle args) {
        return showPopupWindow(id, args, null);
    }

    /**
     * Unlike showDialog, this never displays anything itself. onPreparePopup must call
     * showAsDropDown or showAtLocation, because a popup needs an anchor view.
     */
    public final boolean showPopupWindow(int id, Bundle args, Object cookie) {
        if (mManagedPopups == null) {
            mManagedPopups = new SparseArray<ManagedPopupWindow>();
        }
        ManagedPopupWindow md = mManagedPopups.get(id);
        if (md == null) {
            md = new ManagedPopupWindow();
            md.mPopupWindow = createPopupWindow(id, null, args, cookie);
            if (md.mPopupWindow == null) {
                return false;
            }
            mManagedPopups.put(id, md);
        }

        md.mArgs = args;
        md.mTag = cookie;

        onPreparePopup(id, md.mPopupWindow, args, cookie);
        return true;
    }

    /**
     * Returns onCreatePopup's result, and showPopupWindow treats null as failure.
     */
    private PopupWindow createPopupWindow(Integer id, Bundle state, Bundle args, Object tag) {
        final PopupWindow dialog = onCreatePopup(id, args, tag);
        if (dialog == null) return null;
        return dialog;
    }

    /**
     * An unknown id only logs and does not throw. A dismissed popup stays cached for reuse.
     */
    public final void dismissPopup(int id) {
        if (mManagedPopups != null) {
            final ManagedPopupWindow md = mManagedPopups.get(id);
            if (md != null) {
                md.mPopupWindow.dismiss();
            } else {
                UltimateLogger.d("no popupwindow with id " + id
                        + " was ever shown via Activity#showPopupWindow");
            }
        } else {
            UltimateLogger.d("no popupwindow with id " + id
                    + " was ever shown via Activity#showPopupWindow");
        }

    }

    /**
     * Drops the cached popup, so the next showPopupWindow calls onCreatePopup again.
     */
    public final void removePopup(int id) {
        if (mManagedPopups != null) {
            final ManagedPopupWindow md = mManagedPopups.get(id);
            if (md != null) {
                md.mPopupWindow.dismiss();
                mManagedPopups.remove(id);
            }
        }
    }


    protected PopupWindow onCreatePopup(int id, Bundle args, Object cookie) {
        return null;
    }

    protected void onPreparePopup(int id, PopupWindow dialog, Bundle args, Object cookie) {
    }

    public final PopupWindow findPopup(int id) {
        if (mManagedPopups != null) {
            final ManagedPopupWindow md = mManagedPopups.get(id);
            if (md != null)
                return md.mPopupWindow;
        }
        return null;
    }


    /**
     * find the fragment with the special tag
     *
     * @param tag Fragment tag
     * @return Fragment
     */
    public Fragment findFragmentByTag(String tag) {
        // Null when the fragment is detached, because getSupportFragmentManager returns null then.
        FragmentManager fm = getSupportFragmentManager();
        return fm == null ? null : fm.findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int id) {
        // Also null when the fragment is detached. The child lookups below use the child manager
        // directly and have no such guard.
        return getSupportFragmentManager() == null ? null : getSupportFragmentManager().findFragmentById(id);
    }

    public Fragment findChildFragmentById(int id) {
        return getChildFragmentManager().findFragmentById(id);
    }

    public Fragment findChildFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * the activity's fragment manager, or null if this fragment is not attached
     *
     * @return FragmentManager
     */
    public FragmentManager getSupportFragmentManager() {
        // Counts as attached only when the fragment is added and the activity is neither null nor
        // finishing.
        return isFragAttach() ? getActivity().getSupportFragmentManager() : null;
    }

    public Fragment getCurrentChildFragment() {
        // Returns the first child, in the child manager's order, that is visible, user-visible and
        // resumed. Returns null when none match.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (!UltimateUtils.isCollectionEmpty(fragments)) {
            for (Fragment frag : fragments) {
                if (frag != null && frag.isVisible() && frag.getUserVisibleHint() && frag.isResumed()) {
                    return frag;
                }
            }
        }
        return null;
    }

    /***
     * 用目标fragment替换当前fragment
     *
     * @param activity substitute fragment class
     */
    public void replaceFragment(Class<? extends Fragment> activity, boolean hasAnimation) {
        // newInstance needs a public no-argument constructor. If it fails, the stack trace is
        // printed and no replacement happens.
        try {
            replaceFragmentTransfer(getSupportFragmentManager(), activity.newInstance(), android.R.id.content, hasAnimation);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /***
     * 用目标fragment替换当前fragment
     *
     * @param f substitute fragment
     */
    public void replaceFragment(Fragment f, boolean hasAnimation) {
        // Targets android.R.id.content, the activity's root content container.
        replaceFragmentTransfer(getSupportFragmentManager(), f, android.R.id.content, hasAnimation);
    }

    /***
     * 用目标fragment替换当前fragment
     *
     * @param f           substitute fragment
     * @param containerId container id
     */
    public void replaceFragment(Fragment f, int containerId, boolean hasAnimation) {
        replaceFragmentTransfer(getSupportFragmentManager(), f, containerId, hasAnimation);
    }

    public void replaceChildFragment(Fragment f, int containerId, boolean hasAnimation) {
        replaceFragmentTransfer(getChildFragmentManager(), f, containerId, hasAnimation);
    }

    public void replaceChildFragment(Class<? extends Fragment> c, int containerId, boolean hasAnimation) {
        try {
            replaceChildFragment(c.newInstance(), containerId, hasAnimation);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void startFragmentForResult(Fragment f, int requestCode) {
        startFragmentForResult(f, this, requestCode);
    }

    public void startFragmentForResult(Fragment f, Fragment targetFragment, int requestCode) {
        // A null target falls back to this fragment. Passing true as hasAnimation always pushes
        // the new fragment onto the back stack, which is what lets its setResult pop back here.
        f.setTargetFragment(targetFragment == null ? this : targetFragment, requestCode);
        replaceFragment(getSupportFragmentManager(), f, android.R.id.content, true);
    }

    /***
     * 用目标fragment替换当前fragment
     *
     * @param frag fragment管理
     * @param f    substitute fragment
     */
    private void replaceFragmentTransfer(FragmentManager frag, Fragment f, int containerId, boolean hasAnimation) {
        // While this fragment has a target, every replacement becomes startFragmentForResult. The
        // new fragment inherits the same target and request code, so a chain of screens reports to
        // the first requester. That branch always uses the activity's manager and
        // android.R.id.content, whatever manager and container were passed.
        if (mTargetFragment != null) {// 当前Fragment有目标Fragment
            startFragmentForResult(f, mTargetFragment, getTargetRequestCode());
        } else {
            replaceFragment(frag, f, containerId, hasAnimation);
        }
    }

    private void replaceFragment(FragmentManager frag, Fragment fragment, int containerId, boolean hasAnimation) {
        // Quietly returns when the activity is gone or finishing, or when either the manager or
        // the fragment is null.
        if (isActHasRemoved()) return;

        if (fragment == null || frag == null) {
            return;
        }
        hideInput();

        FragmentTransaction tx = frag.beginTransaction();
        // Fragments are tagged by simple class name, so a second instance of a class already
        // present is never added. Its arguments are merged into the existing instance, which is
        // then shown.
        String s = fragment.getClass().getSimpleName();
        Fragment existsFragment = frag.findFragmentByTag(s);
        boolean isExists = existsFragment != null;
        if (!isExists) existsFragment = fragment;

        // Tells child navigation apart from navigation on the activity or parent manager. It
        // decides both which fragment is hidden and how the stack changes.
        boolean isInner = frag == getChildFragmentManager();
        // Fragment that gets hidden while the new one is shown
        Fragment cur = getParentFragment();
        // Example: a top-level fragment replacing on the activity manager hides itself. A nested
        // fragment hides its parent. Child navigation hides the currently visible child, which may
        // be null.
        if (cur == null) cur = isInner ? getCurrentChildFragment() : this;
        else if (isInner) cur = getCurrentChildFragment();

        boolean inStack = false;
        // An existing instance gets no back-stack entry. New arguments are copied onto it only
        // when both bundles exist, and a key already present is overwritten.
        if (isExists) {
            Bundle temp = fragment.getArguments();
            Bundle args = existsFragment.getArguments();

            if (temp != null && args != null) args.putAll(temp);

        } else if (hasAnimation) {
            // Animated and for-result navigation always pushes a back-stack entry tagged with the
            // class name.
            tx.addToBackStack(s);
            inStack = true;
        } else if (isInner) {
            // For child navigation, the child's top entry is popped before the new one is pushed,
            // so child screens replace each other instead of piling up.
            childPopBackStack();
            tx.addToBackStack(s);
            inStack = true;
        } else {
            // When this is the only fragment, a plain replace without a back-stack entry makes the
            // new fragment the root, and back cannot return to the old one.
            if (isRootFragment()) {
                tx.replace(containerId, existsFragment, s);
            } else {
                // Otherwise this fragment's entry is popped and the new one is pushed, so the
                // stack does not grow past one entry for this kind of navigation.
                popBackStack();
                tx.addToBackStack(s);
                inStack = true;
            }
        }

        // Only fragments pushed onto the stack are added here. In the root branch, replace has
        // already placed the fragment.
        if (inStack && !existsFragment.isAdded() && !isExists) {
            tx.add(containerId, existsFragment, s);
        }
        if (cur != null) {
            tx.hide(cur);

            // Records the hidden fragment on the new one, so its popBackStack can later call
            // onReshow on the hidden fragment.
            if (fragment instanceof UltimateFragment) {
                ((UltimateFragment) fragment).setTransferFragment(cur);
            }
        }

        tx.show(existsFragment);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state. The change is then lost if that state is restored.
        tx.commitAllowingStateLoss();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 当前的activity是否已经Removed
     */
    public boolean isActHasRemoved() {
        // Also true while the activity is finishing, so navigation stops during teardown.
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isFragAttach() {
        return isAdded() && !isActHasRemoved();
    }

    public void setResult(int result) {
        // Sends the result under the request code this fragment was started with.
        setResult(getTargetRequestCode(), result, null, null, 0);
    }

    public void setResult(int result, Intent data) {
        setResult(getTargetRequestCode(), result, data, null, 0);
    }

    public void setResult(int requestCode, int result, Intent data) {
        setResult(requestCode, result, data, null, 0);
    }

    public void setResult(int result, String tag, int flag) {
        setResult(result, null, tag, flag);
    }

    public void setResult(int result, Intent data, String tag, int flag) {
        setResult(getTargetRequestCode(), result, data, tag, flag);
    }

    /**
     * The target is called directly and synchronously: first the onsetResult hook, then the
     * target's onActivityResult. Example: B started by A with code 7 calls
     * setResult(Activity.RESULT_OK), so A gets onActivityResult(7, -1, null). The pop then runs
     * even when there is no target.
     */
    public void setResult(int requestCode, int result, Intent data, String tag, int flag) {
        if (mTargetFragment != null) {
            onsetResult(requestCode, result, data);
            mTargetFragment.onActivityResult(requestCode, result, data);
        }
        popBackStack(tag, flag);
    }

    protected void onsetResult(int requestCode, int resultCode, Intent data) {
    }

    public void setResultToTop(int result, Intent data) {
        // POP_BACK_STACK_INCLUSIVE with a null tag pops every entry on the stack.
        setResult(getTargetRequestCode(), result, data, null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popBackStack() {
        popBackStack(null, 0);
    }

    public void popBackToTop() {
        // With a null tag and the inclusive flag, the whole stack is cleared.
        popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popBackStack(String tag, int flag) {
        hideInput();
        // Uses the manager that holds this fragment, which is the parent's child manager when this
        // fragment is nested.
        getFragmentManager().popBackStack(tag, flag);
        // popBackStack only queues the pop, so onReshow on the hidden fragment runs before the pop
        // is actually applied.
        reportParentReshow();
    }

    public void childPopBackStack() {
        childPopBackStack(null, 0);
    }

    public void childPopBackToTop() {
        childPopBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void childPopBackStack(String tag, int flag) {
        hideInput();
        // Pops this fragment's own child stack. reportParentReshow is not called here.
        getChildFragmentManager().popBackStack(tag, flag);
    }

    public void onReshow() {
    }

    private void reportParentReshow() {
        // Nothing happens when no fragment was recorded or when it is not an UltimateFragment.
        // Otherwise it and its visible child are both told to reshow.
        if (mTransferFrag instanceof UltimateFragment) {
            UltimateFragment fragment = (UltimateFragment) mTransferFrag;
            fragment.onReshow();

            Fragment child = fragment.getCurrentChildFragment();
            if (child instanceof UltimateFragment) {
                ((UltimateFragment) child).onReshow();
            }
        }
    }

    public void setActivityResult(int result, Intent data) {
        // Requires an attached activity. The result is set before finish so the caller receives
        // it.
        getActivity().setResult(result, data);
        finish();
    }

    /***
     * 隐藏键盘
     */
    public void hideInput() {
        // Skipped when detached. The keyboard is hidden from whichever view currently has focus in
        // the activity.
        if (isFragAttach())
            InputHelper.hideInput(getActivity().getCurrentFocus());
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Package-private, and set only by replaceFragment on the fragment it shows.
     */
    void setTransferFragment(Fragment transferFrag) {
        mTransferFrag = transferFrag;
    }

    /**
     * Finds a view that was identified by the id attribute from the XML that was processed in
     * "setContentView."
     *
     * @param viewResId Finds a view that was identified by the id attribute from the XML
     * @param <T>       class t
     * @return find the view
     */
    public <T extends View> T findViewById(int viewResId) {
        // A view is cached by id after its first lookup. A miss stores null, which get treats as
        // absent, so missing ids are searched again on every call. The root is mView, so the bar
        // and the content are both searched.
        View view = mViews.get(viewResId);
        if (view == null) {
            view = mView.findViewById(viewResId);
            mViews.put(viewResId, view);
        }
        return (T) view;
    }

    public void removeView(int viewResId) {
        removeView(findViewById(viewResId));
    }

    /**
     * Clears the cache entry and then asks the root to remove the view. Only direct children of
     * the root are removed that way.
     */
    public void removeView(View view) {
        if (view != null) {
            if (mViews.get(view.getId()) != null) {
                mViews.remove(view.getId());
            }
            mView.removeView(view);
        }
    }

    public void startActivity(Class<?> clazz, boolean finish) {
        // Does nothing when the fragment has no context.
        if (getContext() == null) return;
        startActivity(new Intent(getContext(), clazz));
        if (finish) finish();
    }

    /**
     * Values go through setBundleArgument, so the first letter of each key picks the Bundle type.
     */
    public void startActivity(Class<?> clazz, String[] keys, Object[] values, boolean finish) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), clazz);
        Bundle bundle = new Bundle();
        setBundleArgument(bundle, keys, values);
        intent.putExtras(bundle);
        startActivity(intent);
        if (finish) finish();
    }

    public void startActivityForResult(Class<?> clazz, String[] keys, Object[] values, int requestCode) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), clazz);
        Bundle bundle = new Bundle();
        setBundleArgument(bundle, keys, values);
        intent.putExtras(bundle);
        // When nested, the parent starts the activity, so the result arrives at the parent and
        // reaches this fragment only through the parent's forwarding.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only to the child hosted in R.id.content of the child manager. Other children
        // do not receive the result.
        if (!UltimateUtils.isCollectionEmpty(getChildFragmentManager().getFragments())) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public UltimateFragment setArgument(Bundle args) {
        // Returns this so creation and arguments can be chained.
        super.setArguments(args);
        return this;
    }

    /**
     * Replaces any existing arguments with a fresh bundle typed by key letters.
     */
    public UltimateFragment setArgument(String[] keys, Object[] values) {
        Bundle args = new Bundle();
        setBundleArgument(args, keys, values);
        setArguments(args);
        return this;
    }

    /**
     * Merges into the existing bundle in place, with later keys overwriting earlier ones. A null
     * input changes nothing.
     */
    public UltimateFragment appendArguments(Bundle args) {
        if (args != null) {
            Bundle base = getArguments();
            if (base == null) {
                base = new Bundle();
                base.putAll(args);
                setArgument(base);
            } else {
                base.putAll(args);
            }
        }
        return this;
    }

    /**
     * 追加参数
     * @param keys 参数key
     * @param values value
     * @return UltimateFragment
     */
    public UltimateFragment appendArgument(String[] keys, Object[] values) {
        // Builds a typed bundle and merges it, keeping keys that are already set.
        Bundle args = new Bundle();
        setBundleArgument(args, keys, values);
        appendArguments(args);
        return this;
    }

    /**
     * Keys are typed by their first letter. Example: "i_count" with "5" stores the int 5, and
     * "b_on" with "true" stores true. Numeric letters parse String.valueOf(value), so a
     * non-numeric value throws NumberFormatException. Empty keys are skipped, and arrays of
     * different lengths throw.
     */
    public static void setBundleArgument(Bundle bundle, String[] keys, Object[] values) {
        if (bundle == null) return;
        if (keys == null || values == null) return;
        if (keys.length != values.length)
            throw new IllegalArgumentException("must be equal to the length");

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (UltimateUtils.isEmpty(key)) continue;
            char c = key.charAt(0);
            switch (c) {
                case 's':
                    bundle.putString(key, UltimateUtils.getString(values[i]));
                    break;

                case 'b':
                    bundle.putBoolean(key, Boolean.valueOf(String.valueOf(values[i])));
                    break;

                case 'L':
                    // 'L' requires the value to be an ArrayList of strings, or the cast fails.
                    bundle.putStringArrayList(key, (ArrayList<String>) values[i]);
                    break;

                case 'd':
                    bundle.putDouble(key, Double.valueOf(String.valueOf(values[i])));
                    break;

                case 'l':
                    bundle.putLong(key, Long.valueOf(String.valueOf(values[i])));
                    break;

                case 'i':
                    bundle.putInt(key, Integer.valueOf(String.valueOf(values[i])));
                    break;
                case 'B':
                    // 'B' merges the given Bundle's entries, and the key itself is not stored.
                    bundle.putAll((Bundle) values[i]);
                    break;

                default:
                    // Any other letter stores the value only if it is Serializable. Other values
                    // are dropped without error.
                    if (values[i] instanceof Serializable) {
                        bundle.putSerializable(key, (Serializable) values[i]);
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors setBundleArgument's letters with defaults for missing keys: "" for 's', false, 0.0,
     * 0L and 0. Other letters, 'L' and 'B' included, return the raw value or null. Keys must be
     * non-empty, and the map keeps the order of the keys.
     */
    public Map<String, Object> getArgument(String... keys) {
        Bundle args = getArguments();

        if (args == null) args = new Bundle();
        Map<String, Object> map = new LinkedHashMap<>();

        for (String key : keys) {
            char c = key.charAt(0);
            switch (c) {
                case 's':
                    String text = args.getString(key);
                    if (isEmpty(text)) text = "";
                    map.put(key, text);
                    break;

                case 'b':
                    map.put(key, args.getBoolean(key, false));
                    break;

                case 'd':
                    map.put(key, args.getDouble(key, 0.0d));
                    break;

                case 'l':
                    map.put(key, args.getLong(key, 0L));
                    break;

                case 'i':
                    map.put(key, args.getInt(key, 0));
                    break;

                default:
                    map.put(key, args.get(key));
                    break;
            }
        }
        return map;
    }


    public void sendMessage(View view, Object t, Object result, int what) {
        sendMessage(view, t, result, what, null);
    }

    public void sendMessage(View view, Object t, Object result, int what, MessageHandler.MessageInfo.OnMessageListener listener, Object... objects) {
        sendMessage(view, t, result, what, listener, 0, objects);
    }

    public void sendMessage(View view, Object t, Object result, int what, MessageHandler.MessageInfo.OnMessageListener listener, int duration, Object... objects) {
        // Packs the view, payload, result, listener, duration and extras into one message and
        // sends it under the given what code.
        MessageHandler.MessageInfo sMessageInfo = MessageHandler.MessageInfo.getMessageInfo(view, t, result, listener, duration, objects);
        MessageHandler.sendMessage(sMessageInfo, what);
    }

    public void toast(String text) {
        // Sends the text as the payload with a fixed what code and no view, result or listener.
        sendMessage(null, text, null, 94208);
    }

    public void postDelay(Runnable runnable, int millis) {
        // Delegates to MessageHandler, so the runnable does not depend on this fragment's view.
        MessageHandler.postDelay(runnable, millis);
    }

    public void removeCallback(Runnable action) {
        MessageHandler.removeCallback(action);
    }

    /**
     * Get preferences
     *
     * @param prefName file name
     * @param args     keys to read
     * @return values by key
     */
    public Map<String, Object> getPreference(String prefName, String[] args) {
        // Returns the values for the given keys from the named preference file, as
        // UltimatePreferenceHelper reads them.
        return UltimatePreferenceHelper.get(prefName, args);
    }

    /**
     * edit the preference
     *
     * @param prefName   preference name
     * @param keys       keys
     * @param editValues edit value
     */
    public void editPreference(String prefName, String[] keys, Object[] editValues) {
        UltimatePreferenceHelper.editPreference(prefName, keys, editValues);
    }

    /**
     * get the editor
     *
     * @param prefName preference name
     * @return Editor
     */
    public SharedPreferences.Editor getPreferenceEditor(String prefName) {
        return UltimatePreferenceHelper.getEditor(prefName);
    }

    public Future<?> run(final int flag, final Object... tag) {
        // The pool holds two threads and is built on the first call. onBackground then runs off
        // the main thread, so UI work inside it must go through runOnUiThread.
        buildThreadPool(2);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                onBackground(flag, tag);
            }
        });
        // The Future returned here is always null. Tasks can only be stopped together through
        // shutdownAll.
        return null;
    }

    /**
     * Creates a thread pool that reuses a fixed number of threads operating off a shared unbounded queue.
     *
     * @param nThreads the number of threads in the pool.
     */
    public void buildThreadPool(int nThreads) {
        // The thread count applies only when the pool is first built. Once it has been shut down,
        // the pool is never rebuilt, because the field stays non-null.
        if (null == mThreadPool) {
            mThreadPool = Executors.newFixedThreadPool(nThreads);
        }
    }

    /**
     * Attempts to stop all actively executing tasks and halts the processing of waiting tasks.
     */
    public void shutdownAll() {
        // shutdownNow interrupts running tasks and drops queued ones, and onDestroy calls it.
        if (mThreadPool != null && !mThreadPool.isShutdown())
            mThreadPool.shutdownNow();
    }

    /**
     * @return is thread pool exist or shutdown
     */
    public boolean isThreadPoolShutdown() {
        return mThreadPool == null || mThreadPool.isShutdown();
    }

    public void onBackground(int flag, Object... tag) {
    }

    public final void runOnUiThread(Runnable runnable) {
        // When the fragment is detached, the runnable is silently dropped.
        if (isFragAttach()) getActivity().runOnUiThread(runnable);
    }

    public final void maskRunOnUiThread(Runnable runnable) {
        // Runs the runnable inline when already on the main thread. Otherwise it is posted, and
        // dropped when the fragment is detached.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else runOnUiThread(runnable);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // Only a back-key down event counts. The hidden fragment is told to reshow before the
        // subclass decides, even if onBackPressed then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reportParentReshow();
            isKeyDown = onBackPressed();
        }
        return isKeyDown;
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected boolean canSetSystemBar() {
        return true;
    }

    protected int getSystemStatusBarColor() {
        return Color.WHITE;
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Reads this package's label through the activity's package manager, so an attached
            // activity is required.
            packageManager = getActivity().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public final Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void addViewToWindow(View view, WindowManager.LayoutParams params) {
        addWindowViewInner(getWindowManager(), view, params, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void addViewToAppWindow(View view, WindowManager.LayoutParams params, int flag) {
        addWindowViewInner(getAppWindowManager(), view, params, flag);
    }

    private void addWindowViewInner(WindowManager windowManager, View view, WindowManager.LayoutParams params, int flag) {
        if (mWindowViews == null)
            mWindowViews = new SparseArray<>();

        boolean noToRun = false;
        int type = params.type;
        // Window types 1 and 2 skip the overlay permission check. Every other type needs it.
        if (type == 2 || type == 1) noToRun = true;

        // The permission is checked before the view is added, and the settings screen is opened
        // only on API 23 and above, in place of adding the view.
        if (!noToRun && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(getContext())) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), UltimateService.REQUEST_OVERLAY_PERMISSION);
            return;
        }

        // The flag becomes the key. addViewToWindow always passes 0, which marks the view for
        // removal in onDestroy. Reusing a flag replaces the map entry, while the earlier view
        // stays in its window.
        mWindowViews.put(flag, view);
        windowManager.addView(view, params);
    }

    public final WindowManager getWindowManager() {
        return getActivity().getWindowManager();
    }

    public final WindowManager getAppWindowManager() {
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 获取用户sessId
     *
     * @return sessId
     */
    public String getSessId() {
        Map<String, Object> map = UltimatePreferenceHelper.get("app_info",
                new String[]{"s_token"});
        // The stored value is converted with toString, so a missing entry must never come back as
        // null from the helper.
        return map.get("s_token").toString();
    }

    public String getShopNum() {
        Map<String, Object> map = getPreference("app_info",
                new String[]{"s_shop_num"});
        return map.get("s_shop_num").toString();
    }

    public boolean getIsLogin() {
        boolean isLogin = false;
        Map<String, Object> map = getPreference("app_info",
                new String[]{"is_login"});
        String is = map.get("is_login").toString();

        // Only the exact string "1" counts as logged in. startMainEntryAct writes "2".
        if (is.equals("1")) {
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * 购物车
     *
     * @return ShowShopNum
     */
    public boolean  showShopNum() {
        boolean ShowShopNum = false;


        // The stored count must parse as an int, e.g. "3" gives true and "0" gives false. Text
        // that is not a number throws NumberFormatException.
        if (!TextUtils.isEmpty(getShopNum()) && Integer.valueOf(getShopNum()) > 0) {
            Log.d("showShopNum",getShopNum());
            ShowShopNum = true;
        }
        return ShowShopNum;
    }

    public boolean  showAcacheShopNum() {
        boolean ShowShopNum = false;


        // Same rule as showShopNum, but the value comes from ACache instead of preferences.
        if (!TextUtils.isEmpty(getAcacheShopNum()) && Integer.valueOf(getAcacheShopNum()) > 0) {
            Log.d("showShopNum",getAcacheShopNum());
            ShowShopNum = true;
        }
        return ShowShopNum;
    }

    public String getAcacheShopNum() {
        // Fetches the cache on each call and also stores it in the aCache field.
        aCache = ACache.get(getApplicationContext());
        String obj = aCache.getAsString(TAG);
        return obj;
    }

    public String getUserId() {
        Map<String, Object> map = getPreference("app_info",
                new String[]{"s_id"});
        return map.get("s_id").toString();
    }

    public String getMobile() {
        Map<String, Object> map = getPreference("app_info",
                new String[]{"s_mobile"});
        return map.get("s_mobile").toString();
    }

    public String getName() {
        Map<String, Object> map = getPreference("app_info",
                new String[]{"s_name"});
        return map.get("s_name").toString();

    }

    /**
     * Resolves the color with the current theme, so the fragment needs a context.
     */
    public final int getColor(int id) {
        return ResourcesCompat.getColor(getResources(), id, getContext().getTheme());
    }

    public final Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public void startMainEntryAct() {
        // Logout flow: the progress dialog is closed first, then the session data is wiped, then
        // the entry screen is opened.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        SharedPreferences.Editor editor = getPreferenceEditor("app_info");
        // Clears every key in "app_info", then writes is_login back as "2" so getIsLogin returns
        // false.
        editor.clear().commit();

        // 给shared preference 设置未登陆标识
        editPreference("app_info",
                new String[]{"is_login"},
                new Object[]{"2"});

        // A configured entry activity wins. Otherwise an activity named by a fixed class string in
        // this package is started.
        if (UltimateOptions.entryActClass != null) {
            startActivity(new Intent(getActivity(), UltimateOptions.entryActClass));
        } else {
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), "com.solmeza.flyinghorse.login.LoginActivity");
            startActivity(intent);
        }
    }

    public void startSingleAct() {
        if (UltimateOptions.singleFragClass != null) {
            // The first key starts with 'w' and the second with 'u', so setBundleArgument stores
            // both values, a String and a Class, as Serializables.
            startActivity(SingleActivity.class, new String[]{
                            "what_ultimate_key", "ultimate_jump_class"},
                    new Object[]{"key_ultimate_frag_jump", UltimateOptions.singleFragClass},
                    false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops background work before the dialogs are dismissed and the window views are removed.
        shutdownAll();
        dismissProgressDialog();
        if (mManagedDialogs != null) {
            int numDialogs = mManagedDialogs.size();
            for (int i = 0; i < numDialogs; i++) {
                final ManagedDialog md = mManagedDialogs.valueAt(i);
                // Only dialogs that are showing are dismissed. Then the whole map is dropped.
                if (md.mDialog.isShowing()) {
                    md.mDialog.dismiss();
                }
            }
            mManagedDialogs = null;
        }

        if (mManagedPopups != null) {
            int numDialogs = mManagedPopups.size();
            for (int i = 0; i < numDialogs; i++) {
                final ManagedPopupWindow md = mManagedPopups.valueAt(i);
                if (md.mPopupWindow.isShowing()) {
                    md.mPopupWindow.dismiss();
                }
            }
            mManagedPopups = null;
        }

        if (mWindowViews != null) {
            int size = mWindowViews.size();
            // Views are removed through the activity's window manager and only for key 0. Views
            // added under other flags, such as through addViewToAppWindow, are left for the
            // caller.
            WindowManager manager = getWindowManager();

            for (int i = 0; i < size; i++) {
                if (mWindowViews.keyAt(i) == 0)
                    manager.removeView(mWindowViews.valueAt(i));
            }
        }
        super.onDestroy();
    }


    /**
     * Holds a cached dialog together with the args and cookie from its latest showDialog call.
     */
    private static class ManagedDialog {
        AlertDialog mDialog;
        Bundle mArgs;
        Object mTag;
    }

    /**
     * Same as ManagedDialog, but for popups shown through showPopupWindow.
     */
    private static class ManagedPopupWindow {
        PopupWindow mPopupWindow;
        Bundle mArgs;
        Object mTag;
    }

    /**
     * set view container's view(the fragment's layout file)
     *
     * @return resource id - layout file
     */
    protected abstract int setContentView();

    /**
     * A non-null return takes priority over setContentView's layout id.
     */
    protected View setCustomContentView() {
        return null;
    }

    /**
     * init views and other view application
     */
    protected abstract void initView();

    /**
     * init events
     */
    protected abstract void initEvent(Bundle savedInstanceState);
}
