/*
 * Base activity that locks the screen to portrait, registers itself with AppManager and runs a
 * fixed start sequence: content view, system bar tinting, an optional fragment jump, then initView
 * and initEvent. A jump happens when the intent's WHAT_KEY extra is WHAT_KEY_FRAG_JUMP and
 * WHAT_JUMP_CLASS names a Fragment class. startFragment then adds that fragment to
 * android.R.id.content under its simple class name, hides the other shown fragments there, and
 * reuses an existing fragment with the same tag. Key presses go first to visible UltimateFragments
 * and their current children, and onNewIntent repeats the jump for a new intent.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 框架BaseActivity，禁止横向屏幕，并设置初始view
 * 当extra中"what_ultimate_key"为"key_ultimate_frag_jump"，并且"ultimate_jump_class"的值是Fragment的class，则会打开该class的对应Fragment
 * 使用{@link #setContentView()}或{@link #setCustomContentView()}初始化View
 * 沉浸式使用见{@link #getSystemBarTintManager()},{@link #canSetSystemBarOnActivity()},{@link #canSetSystemBarOnFragment()}
 * 任何打开Activity的链接，都会调用该Activity的{@link #initEvent(Bundle)}、{@link #initView()}和{@link #setContentView()}
 */
public abstract class UltimateActivity extends AppCompatActivity
{
    /**
     * 固定的key
     */
    public static final String WHAT_KEY = "what_ultimate_key";
    /**
     * {@link #WHAT_KEY}的值为此值时，会打开{@link #WHAT_JUMP_CLASS}对应的Fragment
     */
    public static final String WHAT_KEY_FRAG_JUMP = "key_ultimate_frag_jump";
    /**
     * 要跳转的Fragment的class
     */
    public static final String WHAT_JUMP_CLASS = "ultimate_jump_class";

    /**
     * Created only on KitKat and later, otherwise null; canSetSystemBarOnFragment checks for that.
     */
    private SystemBarTintManager mTintManager;

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);
        /* 不要在initView内去contentView */
        int layout = setContentView();
        // A custom view takes precedence, and the layout id is only inflated when it is null.
        View contentView = setCustomContentView();
        if (contentView == null) {
            if (layout != 0) contentView = LayoutInflater.from(this).inflate(layout, null);
        }
        // With neither a view nor a layout, no content view is set at all, which SingleActivity
        // relies on.
        if (contentView != null) setContentView(contentView);
        /* 沉浸式 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mTintManager = new SystemBarTintManager(this);
            // fitsSystemWindows is only set when the subclass opts in through
            // canSetSystemBarOnActivity.
            if (contentView != null && canSetSystemBarOnActivity()) {
                contentView.setFitsSystemWindows(true);
            }
        }
        // The jump fragment is committed before initView and initEvent, so subclass setup runs
        // after the transaction has been queued.
        showFragmentIfNeed();
        initView();
        initEvent(savedInstanceState);
    }

    /**
     * 当前是否有可用的网络连接
     *
     * @return true 已连接
     */
    public boolean checkNetwork()
    {
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 处理{@link #WHAT_KEY_FRAG_JUMP}逻辑
     */
    private void showFragmentIfNeed()
    {
        // Nothing happens unless WHAT_KEY equals WHAT_KEY_FRAG_JUMP.
        if (getStringExtra(WHAT_KEY).equals(WHAT_KEY_FRAG_JUMP)) {
            Map<String, Object> extras = getExtras(UltimateActivity.WHAT_JUMP_CLASS);
            // getExtras turns a missing class into an empty string, which ends in the
            // not-a-Fragment-class log below.
            Object data = extras.get(UltimateActivity.WHAT_JUMP_CLASS);
            if (data instanceof Class) {
                try {
                    // newInstance needs an accessible no-argument constructor; any failure is
                    // caught and logged, and no fragment is shown.
                    Object jump = ((Class<?>) data).newInstance();
                    if (jump instanceof Fragment) {
                        Bundle bundle = getIntent().getExtras();
                        if (bundle == null) bundle = new Bundle();
                        // All intent extras become the fragment's arguments, with b_is_finish
                        // added as true.
                        bundle.putBoolean("b_is_finish", true);
                        startFragment((Fragment) jump, bundle);
                    } else {
                        UltimateLogger.w("The jump class value must be extends Fragment");
                    }
                } catch (Exception e) {
                    UltimateLogger.w("Can not show jump fragment " + data + ": " + e);
                }
            } else {
                UltimateLogger.w(data + " is not Fragment class.");
            }
        }
    }

    /**
     * 设置动态平铺Fragment
     *
     * @param fragment 动态平铺Fragment
     */
    public void startFragment(Fragment fragment)
    {
        // The overloads default to no arguments and no back stack entry.
        startFragment(fragment, null, false);
    }

    public void startFragment(Fragment fragment, boolean isBackStack)
    {
        startFragment(fragment, null, isBackStack);
    }

    public void startFragment(Fragment fragment, Bundle data)
    {
        startFragment(fragment, data, false);
    }

    public void startFragment(Fragment fragment, Bundle data, boolean isBackStack)
    {
        // Returns silently while the activity is finishing or its fragment manager is destroyed.
        if (isFinishing()) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isDestroyed()) return;
        // The tag is the simple class name, so a second call with a new instance of the same class
        // reuses the fragment already added and discards the new instance.
        String jumpClassName = fragment.getClass().getSimpleName();
        Fragment current = fragmentManager.findFragmentByTag(jumpClassName);
        UltimateLogger.d(getClass().getSimpleName() + "startFragment:" + jumpClassName + " tagFragment:" + current);
        boolean hasShow = current != null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A back stack entry is only made for a newly added fragment and only when fragments
        // already exist, so the first fragment shown is never put on the back stack.
        if (!hasShow) {
            if (isBackStack) {
                List<Fragment> addedFragments = getFragments(fragmentManager);
                if (!UltimateUtils.isCollectionEmpty(addedFragments))
                    transaction.addToBackStack(jumpClassName);
            }
        }
        if (current == null) current = fragment;
        List<Fragment> oldFragments = fragmentManager.getFragments();
        /*设置传入Fragment的数据*/
        if (data != null) current.setArguments(data);
        // isAdded and hasShow together keep a fragment with the same tag from being added twice.
        if (!current.isAdded() && !hasShow) {
            transaction.add(android.R.id.content, current, jumpClassName);
        }
        // Every other shown fragment in the content container is hidden, leaving only the target
        // visible.
        for (Fragment oldFragment : oldFragments) {
            if (oldFragment != null && oldFragment != current && oldFragment.getId() == android.R.id.content
                    && !oldFragment.isHidden()) transaction.hide(oldFragment);
        }
        transaction.show(current);
        // commitAllowingStateLoss does not throw after state has been saved, and the transaction
        // runs asynchronously.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 获取Activity启动时传过来的String类型的值
     *
     * @param key key
     * @return 对应的值
     */
    public String getStringExtra(String key)
    {
        return UltimateUtils.getString(getIntent().getStringExtra(key));
    }

    /**
     * 获取Activity启动时传过来的值
     *
     * @param keys 要获取的key
     * @return 每个key对应的值，没有值时为""
     */
    public Map<String, Object> getExtras(String... keys)
    {
        // Every requested key is present in the result, with an empty string for a missing extra.
        Map<String, Object> map = new HashMap<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) bundle = new Bundle();
        Object tmp;
        for (String key : keys) {
            tmp = bundle.get(key);
            if (tmp == null) tmp = "";
            map.put(key, tmp);
        }
        return map;
    }

    public void startActivity(Class<?> clazz, boolean finish)
    {
        startActivity(clazz, null, null, finish);
    }

    public void startActivity(Class<?> clazz, String[] key, Object[] value, boolean finish)
    {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(setBundleArgument(key, value));
        startActivity(intent, finish);
    }

    /**
     * The first character of each key picks the stored type: i int, s String, b boolean, d double,
     * l long, and anything else is stored only if Serializable and otherwise dropped. Example:
     * keys {"i_count", "s_name"} with values {"3", null} give int 3 and an empty string. A
     * non-numeric value under an i, d or l key throws NumberFormatException, a value array shorter
     * than the key array throws an index exception, and an uppercase L takes the default branch.
     */
    public Bundle setBundleArgument(String[] key, Object[] value)
    {
        Bundle arguments = new Bundle();
        if (key != null && value != null) {
            for (int i = 0; i < key.length; i++) {
                switch (key[i].charAt(0)) {
                    /* 自动转换 */
                    case 'i':
                        arguments.putInt(key[i], Integer.valueOf(String.valueOf(value[i])));
                        break;
                    case 's':
                        arguments.putString(key[i], UltimateUtils.isEmpty(value[i]) ? "" : value[i].toString());
                        break;
                    case 'b':
                        // Any text other than true, ignoring case, becomes false.
                        arguments.putBoolean(key[i], Boolean.valueOf(String.valueOf(value[i])));
                        break;
                    case 'd':
                        arguments.putDouble(key[i], Double.valueOf(String.valueOf(value[i])));
                        break;
                    case 'l':
                        arguments.putLong(key[i], Long.valueOf(String.valueOf(value[i])));
                        break;
                    default:
                        if (value[i] instanceof Serializable) {
                            arguments.putSerializable(key[i], (Serializable) value[i]);
                        }
                        break;
                }
            }
        }
        return arguments;
    }

    public void startActivity(Intent intent, boolean finish)
    {
        startActivity(intent);
        // finish runs after startActivity has been called, so the new activity is launched before
        // this one closes.
        if (finish) finish();
    }

    /**
     * 批量设置点击
     * 要设置在{@link #setContentView()}之后；
     *
     * @param clickListener 点击回调
     * @param ids           被点击的View id
     */
    public void setOnClick(View.OnClickListener clickListener, @IdRes int... ids)
    {
        // Each id is looked up in the current content view, so this only works after a content
        // view is set.
        for (int id : ids) setOnClick(clickListener, findViewById(id));
    }

    /**
     * 批量设置点击
     * 要设置在{@link #setContentView()}之后；
     *
     * @param clickListener 点击回调
     * @param views         被点击的View
     */
    public void setOnClick(View.OnClickListener clickListener, View... views)
    {
        for (View view : views) view.setOnClickListener(clickListener);
    }

    /**
     * 获得配置文件
     *
     * @param pref_name 配置文件名
     * @param keys      获得的key集合
     * @return key 对应的值
     */
    public Map<String, Object> getPreference(String pref_name, String[] keys)
    {
        return UltimatePreferenceHelper.get(pref_name, keys);
    }

    /**
     * 配置文件设置值
     *
     * @param pref_name 配置文件名
     * @param key       获得的key
     * @param value     key 对应的值
     */
    public void editPreference(String pref_name, String[] key, Object[] value)
    {
        UltimatePreferenceHelper.editPreference(pref_name, key, value);
    }

    /**
     * 获得配置文件编辑器
     *
     * @param pref_name 配置文件名
     */
    public SharedPreferences.Editor getPreferenceEditor(String pref_name)
    {
        return UltimatePreferenceHelper.getEditor(pref_name);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so showFragmentIfNeed and getExtras read its
        // extras.
        setIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            showFragmentIfNeed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Each visible UltimateFragment gets the key first, its current child before itself, and
        // the first true result consumes the event.
        List<Fragment> fragments = getFragments(getSupportFragmentManager());
        if (!UltimateUtils.isCollectionEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof UltimateFragment
                        //not ignore visible state
                        && fragment.isVisible()) {
                    UltimateFragment ultimate = (UltimateFragment) fragment;
                    Fragment child = ultimate.getCurrentChildFragment();
                    if (child instanceof UltimateFragment &&
                            processFragmentOnKeyDown((UltimateFragment) child, keyCode, event)) return true;
                    if (processFragmentOnKeyDown(ultimate, keyCode, event)) return true;
                }
            }
        }
        // Only keys that no visible UltimateFragment consumed reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private boolean processFragmentOnKeyDown(UltimateFragment fragment, int keyCode, KeyEvent event)
    {
        return fragment.onKeyDown(keyCode, event);
    }

    public List<Fragment> getFragments(FragmentManager fragmentManager)
    {
        return fragmentManager.getFragments();
    }

    public SystemBarTintManager getSystemBarTintManager()
    {
        return mTintManager;
    }

    /**
     * 可以改变Activity颜色吗？
     * Activity状态栏上是否可以设置颜色。
     *
     * @return true 可以修改颜色
     */
    protected boolean canSetSystemBarOnActivity()
    {
        // Defaults to false, so fitsSystemWindows is only set when a subclass opts in.
        return false;
    }

    /**
     * 可以改变Fragment颜色吗？
     *
     * @return true 可以修改颜色
     */
    protected boolean canSetSystemBarOnFragment()
    {
        return mTintManager != null && mTintManager.canSetSystemBarOnFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        AppManager.getAppManager().removeActivity(this);
    }

    /**
     * 得到状态栏颜色
     *
     * @return color
     */
    protected int getSystemStatusBarColor()
    {
        // Defaults to white; subclasses override it to supply another status bar color.
        return Color.WHITE;
    }

    /**
     * Called when the activity is starting, after <code>initView()</code>.
     * This is where most initialization should go.
     *
     * @param savedInstanceState activity重构的Bundle
     */
    protected abstract void initEvent(Bundle savedInstanceState);

    /**
     * Called just before <code>initEvent(Bundle)</code>.
     * Finding controls from XML
     * layout to typed Java objects by id.
     */
    protected abstract void initView();

    /**
     * Called just before <code>initView()</code>,set a int value to display the view of the activity.
     *
     * @return layout id
     */
    protected abstract int setContentView();

    /**
     * Called just before <code>initView()</code> and after {@link #setContentView()}, if this method return a view,
     * activity will display this view instead of the layout.
     *
     * @return a view of activity
     */
    protected View setCustomContentView()
    {
        // Defaults to null, so the layout id from setContentView is used.
        return null;
    }

}
