/*
 * Base activity that sends HTTP requests and routes each reply to subclass callbacks. Every
 * openUrl overload ends in the seven-argument openUrl, which puts the crypt flag in front of the
 * caller's tags, adds a version parameter and hands the request to RequestNet (type 0) or
 * MultiPartPostAsyncTask (type 1), with this activity as listener. onResponse parses the JSON,
 * strips the crypt flag from the tags, and responseAfter picks a callback or navigation step on
 * the main thread according to the response code. One shared ProgressDialog and a view_null cover
 * are opened and closed by several methods, and dialogs shown through showDialog are kept by id
 * and reused.
 */
package com.solmeza.flyinghorse.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.net.okhttp3.MultiPartPostAsyncTask;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.bellebex.ultimatefram.util.CompareVersion;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.util.ToastTool;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

abstract public class BaseNetActivity extends BaseActivity implements MultiPartStringRequest.RequestListener {
    protected String TAG = "ShopCarNum";
    /**
     * Both sizes are read once, when the activity object is constructed.
     */
    protected int mScreenWidth = com.bellebex.ultimatefram.util.ScreenInfo.getWidth();
    protected int mScreenHeight = com.bellebex.ultimatefram.util.ScreenInfo.getHeight();
    /**
     * Window views keyed by the caller's key; addViewToWindow always uses key 0.
     */
    private SparseArray<View> mWindowViews;
    /**
     * Created lazily by showProgress and attached to mProgressDialog once.
     */
    private OnProgressDismissListener mProgressDismissListener;
    /**
     * Read once at construction; getToken reads the preference again on every call, so it reflects
     * later changes.
     */
    public String sess_id = UltimatePreferenceHelper.get("app_info", new String[]{"s_token"}).get("s_token").toString();
    /**
     * When true, initEvent skips the no-argument openUrl() and the subclass must call it itself.
     */
    private boolean mIsLazyLoad = false;
    private int mLazyLoadCount = -1;
    /**
     * Shared by showProgressDialog and showProgress; whichever runs first creates it, and the
     * other reuses that instance.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Null until showProgressDialog looks it up, which is why the dismiss paths check it before
     * hiding it.
     */
    private View viewNull;
    /**
     * Decides whether showProgressDialog reveals view_null; dismissProgressDialog clears it, so
     * only the first load shows the cover unless setNullView(true) is called again.
     */
    private boolean isFirst = true;
    public boolean isPaid = false;

    public String getToken() {
        return UltimatePreferenceHelper.get("app_info", new String[]{"s_token"}).get("s_token").toString();

    }

    /**
     * The cart-count request carries the token both in the query string and in the parameters; it
     * resolves to the Integer-flag overload, so it goes out as a type-1 request with the crypt
     * flag true, and the reply reaches onConnComplete with what as its flag.
     */
    public void setShopNum(final int what) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openUrl(Cons.URL.BASE + "/main/getCartNum?token=" + UltimatePreferenceHelper.get("app_info", new String[]{"s_token"}).get("s_token").toString(), new RequestParams(new String[]{"token"}, new String[]{UltimatePreferenceHelper.get("app_info", new String[]{"s_token"}).get("s_token").toString()}), what);
            }
        });
    }

    /**
     * 格式化字符串
     */
    protected String formatJson(String json) {
        // Malformed input makes the Gson parser throw instead of returning the text unchanged.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(new JsonParser().parse(json));
    }


    /**
     * True only when the stored is_login string is exactly "1"; startMainEntryAct writes "2", so
     * after a forced re-login this returns false.
     */
    public boolean getIsLogin() {
        if (getPreference("app_info", new String[]{"is_login"}).get("is_login").toString().equals("1"))
            return true;
        return false;
    }

    /**
     * 安全休眠
     *
     * @param microseconds 毫秒
     */
    protected void sleep(int microseconds) {
        // Thread.sleep takes milliseconds and blocks the calling thread; an interrupt is only
        // printed, so the caller carries on.
        try {
            Thread.sleep(microseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String getShopNum() {
        return getPreference("app_info", new String[]{"s_shop_num"}).get("s_shop_num").toString();
    }

    /**
     * True only when s_shop_num is non-empty and parses to a number above zero: "3" gives true,
     * while "0" and "" give false, and a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public boolean showShopNum() {
        boolean isShow = false;
        if (!TextUtils.isEmpty(getShopNum())) {
            Log.d("showShopNum", getShopNum());
            if (Integer.valueOf(getShopNum()) > 0) {
                isShow = true;
                Log.d("showShopNum1", getShopNum());

            }
        }
        return isShow;
    }

    protected void showLog(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    protected void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void navigateToNext(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNetwork();
        // Uses dialog id 1; showDialog keeps the first dialog stored for an id, so on later
        // resumes the stored instance is shown again and the newly built one is dropped.
        if (!checkNetwork()) {
            showDialog(1, new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前网络不可用，请检查你的网络设置")
                    .setCancelable(false)
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the system settings screen so the user can
                            // turn the network on.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                        }

                    }).create());
        }
    }


    /**
     * setLazyLoad(true) must be called before this runs, or the automatic openUrl() has already
     * been triggered.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        if (!mIsLazyLoad) {
            openUrl();
        }
    }

    /**
     * Controls only the next showProgressDialog calls; it has no effect on a cover that is already
     * visible.
     */
    protected void setNullView(boolean make) {
        isFirst = make;
    }

    /**
     * view_null is looked up in the current layout on every call, so the layout must contain
     * R.id.view_null or setVisibility fails on a null view. The context is used only when the
     * dialog does not exist yet, and the custom content is set after show() so it replaces the
     * default progress layout.
     */
    public void showProgressDialog(FragmentActivity context) {
        viewNull = findViewById(R.id.view_null);
        if (isFirst) {
            viewNull.setVisibility(View.VISIBLE);
        } else {
            viewNull.setVisibility(View.GONE);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context, R.style.DialogThemeCompat);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
                mProgressDialog.setContentView(R.layout.common_request_layout);
            }
        });


    }

    protected void dismissProgressDialog() {
        Log.d("dismissProgressDialog", "dismissProgressDialog");
        // onResponse's dismissProgress() may have closed the dialog already: view_null is hidden all the same
        if (mProgressDialog != null && (mProgressDialog.isShowing() || viewNull != null)) {
            mProgressDialog.dismiss();
            if (viewNull != null) viewNull.setVisibility(View.GONE);
            // Once a dismissal has happened, later showProgressDialog calls keep view_null hidden.
            isFirst = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // onDestroy runs on the main thread, so both closes happen at once. If showProgress
        // attached the dismiss listener, closing a visible dialog also cancels requests for the
        // last flag; cancelAll(this) then covers the rest.
        dismissProgress();
        DismissProgressDialog();
        //取消所有请求
        RequestManager.cancelAll(this);
        super.onDestroy();
        //从管理器中移除
        ActivityCollector.removeActivity(this);
    }

    public boolean isEmpty(Object obj) {
        return UltimateUtils.isEmpty(obj);
    }

    /**
     * 默认在initEvent中调用。如果设置了延迟加载，则需要手动调用openUrl()
     */
    public void openUrl() {
    }

    /**
     * 延时调用目标线程并默认在主线程
     *
     * @param runnable    目标runnable
     * @param delayMillis 延时多久调用
     */
    public void postDelay(Runnable runnable, int delayMillis) {
        MessageHandler.postDelay(runnable, delayMillis);
    }

    /**
     * 添加View到Window中
     *
     * @param v         View
     * @param manParams 要添加View的参数声明
     */
    public final void addViewToWindow(View v, WindowManager.LayoutParams manParams) {
        // Every call stores under key 0, so a second view replaces the first in mWindowViews while
        // the first stays on the window.
        addWindowViewInner(getWindowManager(), v, manParams, 0);
    }

    /**
     * 添加View到Application的Window中
     *
     * @param v         View
     * @param manParams 要添加View的参数声明
     * @param key       编号，不重复
     */
    public final void addViewToAppWindow(View v, WindowManager.LayoutParams manParams, int key) {
        addWindowViewInner(getAppWindowManager(), v, manParams, key);
    }

    @SuppressLint("InlinedApi")
    private void addWindowViewInner(WindowManager manager, View v, WindowManager.LayoutParams manParams, int key) {
        if (mWindowViews == null) mWindowViews = new SparseArray<>();
        // The view is recorded before the permission check, so when the settings screen is opened
        // instead, it is stored but not added, and nothing here adds it after the permission is
        // granted.
        mWindowViews.put(key, v);
        boolean isAppWindow = manParams.type == WindowManager.LayoutParams.TYPE_APPLICATION || manParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // Only non-application window types need the overlay permission; the settings screen opens
        // with request code REQUEST_OVERLAY_PERMISSION.
        if (!isAppWindow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, UltimateService.REQUEST_OVERLAY_PERMISSION);
            return;
        }
        manager.addView(v, manParams);
    }

    /**
     * 获取到Application的WindowManager
     */
    public final WindowManager getAppWindowManager() {
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 显示对话框
     *
     * @param id     对话框标识
     * @param dialog 对话框
     * @return 是否显示成功
     */
    public final boolean showDialog(int id, AlertDialog dialog) {
        // Passes null args and tag, so onPrepareDialog receives nulls for this call.
        return showDialog(id, dialog, null, null);
    }

    /**
     * 显示对话框
     *
     * @param id   对话框标识
     * @param args 传递给 {@link #onCreateDialog(int, Bundle, Object)} 和
     *             {@link #onPrepareDialog(int, AlertDialog, Bundle, Object)} 的参数
     * @param tag  –以任意的来传递给{@link #onCreateDialog(int, Bundle, Object)} 和
     *             {@link #onPrepareDialog(int, AlertDialog, Bundle, Object)}
     * @return 是否显示成功
     */
    public final boolean showDialog(int id, Bundle args, Object tag) {
        // The first call for an id builds the dialog through onCreateDialog, which returns null by
        // default, so this returns false unless a subclass overrides it. Later calls reuse the
        // stored dialog and only refresh args and tag.
        if (mManagedDialogs == null) mManagedDialogs = new SparseArray<>();
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = createDialog(id, null, args, tag);
            if (md.mDialog == null) return false;
            mManagedDialogs.put(id, md);
        }
        md.mArgs = args;
        md.mTag = tag;
        onPrepareDialog(id, md.mDialog, args, tag);
        md.mDialog.show();
        return true;
    }

    /**
     * Created lazily by both showDialog variants; nothing in this class removes an entry, so each
     * id keeps its first dialog.
     */
    public SparseArray<ManagedDialog> mManagedDialogs;

    /**
     * One stored dialog plus the args and tag from its most recent showDialog call.
     */
    private static class ManagedDialog {
        AlertDialog mDialog;
        Bundle mArgs;
        Object mTag;
    }

    /**
     * Provides an opportunity to prepare dialog before being shown.
     * The same dialog instance will be reused every time.
     * <p>
     * This method will be invoked every time just before the dialog is about to be shown.
     *
     * @param id     ID of the dialog being prepared
     * @param dialog The dialog instance
     * @param args   The value originally passed into {@link #showDialog(int, Bundle, Object)}...
     * @param tag    The value originally passed into {@link #showDialog(int, Bundle, Object)}...
     */
    protected void onPrepareDialog(int id, AlertDialog dialog, Bundle args, Object tag) {
    }

    /**
     * A null result from onCreateDialog is passed through, so showDialog can report false.
     */
    private AlertDialog createDialog(Integer dialogId, Bundle state, Bundle args, Object tag) {
        final AlertDialog dialog = onCreateDialog(dialogId, args, tag);
        if (dialog == null) return null;
        return dialog;
    }


    /**
     * 创建一个对话框，并定制其内容
     *
     * @param id   对话框标识
     * @param args 对话框准备时的参数
     * @param tag  任意对象
     * @return 对话框
     */
    protected AlertDialog onCreateDialog(int id, Bundle args, Object tag) {
        return null;
    }

    /**
     * 显示对话框
     *
     * @param id     对话框标识
     * @param dialog 对话框
     * @param args   传递给 {@link #onPrepareDialog(int, AlertDialog, Bundle, Object)} 的参数
     * @param tag    –以任意的来传递给{@link #onPrepareDialog(int, AlertDialog, Bundle, Object)}
     * @return 是否显示成功
     */
    public final boolean showDialog(int id, AlertDialog dialog, Bundle args, Object tag) {
        // When the id already has a dialog, the passed one is ignored and the stored one is shown
        // again.
        if (dialog == null) return false;
        if (mManagedDialogs == null) mManagedDialogs = new SparseArray<>();
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = dialog;
            mManagedDialogs.put(id, md);
        }
        md.mArgs = args;
        md.mTag = tag;
        onPrepareDialog(id, md.mDialog, args, tag);
        md.mDialog.show();
        return true;
    }


    //---------------------------------------------------------
    // Ultimate 现代的，新式的
    //---------------------------------------------------------


    /**
     * 快捷请求Post方式数据
     *
     * @param url    请求地址
     * @param params 键值对
     * @param tags   任意多个元素
     */
    public void openUrl(String url, Map<String, String> params, Object... tags) {
        // Overloads fill in whatever the caller leaves out: type 1, flag 0, null file parameters
        // and crypt flag true. A Boolean or Integer placed right after params is taken as isCrypt
        // or flag, not as a tag.
        openUrl(url, params, 0, tags);
    }

    public void openUrl(String url, Map<String, String> params, Boolean isCrypt, Object... tags) {
        openUrl(url, params, 0, isCrypt, tags);
    }

    /**
     * 快捷请求Post方式数据
     *
     * @param url        请求地址
     * @param params     键值对
     * @param fileParams 文件参数
     * @param tags       任意多个元素
     */
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Boolean isCrypt, Object... tags) {
        openUrl(url, 1, params, fileParams, 0, isCrypt, tags);
    }

    public void openUrl(String url, Map<String, String> params, Integer flag, Object... tag) {
        openUrl(url, 1, params, flag, tag);
    }

    public void openUrl(String url, int type, Map<String, String> params, Object... tag) {
        openUrl(url, type, params, 0, tag);
    }

    public void openUrl(String url, int type, Map<String, String> params, Boolean isCrypt, Object... tags) {
        openUrl(url, type, params, 0, isCrypt, tags);
    }

    /**
     * 快捷请求Post方式数据
     *
     * @param url    请求地址
     * @param params 键值对
     * @param flag   在异步任务完成后的回调到onResponse中的flag
     * @param tags   任意多个元素
     */
    public void openUrl(String url, Map<String, String> params, Integer flag, Boolean isCrypt, Object... tags) {
        openUrl(url, 1, params, null, flag, isCrypt, tags);
    }


    /**
     * 快捷请求Post方式数据
     *
     * @param url        请求地址
     * @param params     键值对
     * @param fileParams 文件参数
     */
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams) {
        // Resolves to the overload that takes an Integer flag, so this sends a type-1 request with
        // flag 0 and the crypt flag true.
        openUrl(url, params, fileParams, 0);
    }

    /**
     * 快捷请求Post方式数据
     *
     * @param url        请求地址
     * @param params     键值对
     * @param fileParams 文件参数
     * @param flag       在异步任务完成后的回调到 onResponse中的flag
     * @param tags       任意多个元素
     */
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Object... tags) {
        openUrl(url, 1, params, fileParams, flag, true, tags);
    }

    /**
     * 快捷请求Post方式数据
     *
     * @param url        请求地址
     * @param params     键值对
     * @param fileParams 文件参数
     * @param flag       在异步任务完成后的回调到 onResponse中的flag
     * @param isCrypt    标记
     * @param tags       任意多个元素
     */
    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Boolean isCrypt, Object... tags) {
        openUrl(url, 1, params, fileParams, flag, isCrypt, tags);
    }


    /**
     * 开始异步请求
     *
     * @param url    地址
     * @param type   0 或 1（multipart POST）
     *               <p/>
     *               当 type == 1 时，
     *               params 作为请求参数
     *               fileParams 作为上传的文件参数
     * @param params 请求参数
     * @param flag   标识，该回调中
     * @param tags   会作为任意多个参数传递到你访问的方法上，
     *               因此，从某种意义上来说，
     *               这里的回调map，便是你访问的方法的变化上的参数，
     *               这样使得你可以在不同的地方指定不同的回调方法
     */
    public void openUrl(String url, int type, Map<String, String> params, Integer flag, Object... tags) {
        openUrl(url, type, params, null, flag, true, tags);

    }

    /**
     * 开始异步请求
     *
     * @param url    地址
     * @param type   0 或 1（multipart POST）
     *               <p/>
     *               当 type == 1 时，
     *               params 作为请求参数
     *               fileParams 作为上传的文件参数
     * @param params 请求参数
     * @param flag   标识，该回调中
     * @param isCrpt 标记
     * @param tags   会作为任意多个参数传递到你访问的方法上，
     *               因此，从某种意义上来说，
     *               这里的回调map，便是你访问的方法的变化上的参数，
     *               这样使得你可以在不同的地方指定不同的回调方法
     */
    public void openUrl(String url, int type, Map<String, String> params, Integer flag, Boolean isCrpt, Object... tags) {
        openUrl(url, type, params, null, flag, isCrpt, tags);
    }


    /**
     * 开始异步请求
     *
     * @param url        地址
     * @param type       0 或 1（multipart POST）
     *                   <p/>
     *                   当 type == 1 时，
     *                   params 作为请求参数
     *                   fileParams 作为上传的文件参数
     * @param params     请求参数
     * @param fileParams 文件参数
     * @param flag       标识，该回调中
     * @param isCrpt     标记
     * @param tags       会作为任意多个参数传递到你访问的方法上，
     *                   因此，从某种意义上来说，
     *                   这里的回调map，便是你访问的方法的变化上的参数，
     *                   这样使得你可以在不同的地方指定不同的回调方法
     */
    public void openUrl(String url, int type, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Integer flag, Boolean isCrpt, Object... tags) {
        // flag is unboxed here, so a null flag throws NullPointerException before anything is
        // sent; isShowProgress returns false by default, so no dialog appears unless it is
        // overridden.
        boolean isShow = isShowProgress(flag);
        if (isShow) {
            showProgress(flag);
        }
        // The crypt flag goes to index 0 and the caller's tags shift by one, so tags ("a","b")
        // with isCrpt true become [true,"a","b"]; onResponse reads index 0 and passes ("a","b")
        // on.
        Object[] tagsWithCrypt = new Object[tags.length + 1];
        tagsWithCrypt[0] = isCrpt;
        if (tags.length > 0) {
            System.arraycopy(tags, 0, tagsWithCrypt, 1, tagsWithCrypt.length - 1);
        }
        Log.d("请求开始了", "Url:" + url + "  TYPE:" + type + "  Params:" + params);
        // The caller's map is modified, so the version entry is visible to the caller afterwards;
        // a null or unmodifiable map throws here.
        params.put("version", CompareVersion.getVersionName(this));
        log(url, type, params, fileParams, flag, tags);
        // Types other than 0 and 1 only log; no request is sent, and a dialog opened above stays
        // open.
        if (type == 0) {
            // The first argument is the flag when a progress dialog was shown and the activity
            // otherwise, matching the keys that cancelAll uses in the dismiss listener and in
            // onDestroy.
            RequestNet request = RequestNet.obtainRequest(isShow ? flag : this, this);
            request.setTag(tagsWithCrypt).openUrl(url, type, params, fileParams, flag);
        }
        if (type == 1) {
            // For multipart requests only each entry's file path is used; it is wrapped in a File
            // under the same key.
            Map<String, File> fs = new HashMap<>();
            if (fileParams != null && fileParams.size() > 0) {
                for (Map.Entry<String, RequestFileParams.FileParams> entry : fileParams.entrySet()) {
                    String k = entry.getKey();
                    RequestFileParams.FileParams fp = entry.getValue();
                    String v = fp.getFilePath();
                    fs.put(k, new File(v));
                }
            }
            new MultiPartPostAsyncTask(this)
                    .setUrl(url)
                    .setParams(params)
                    .setFileList(fs)
                    .setFlag(flag)
                    .setTag(tagsWithCrypt)
                    .setListener(this).startLoading();
        }
    }

    private static void log(String url, int type, Map<String, String> postParams, Map<String, RequestFileParams.FileParams> fileParams, int flag, Object... tags) {
        UltimateLogger.d("Url:" + url + "  TYPE:" + type + "  Params:" + postParams + "  Files:" + fileParams + "  Flag:" + flag + "  Tag:" + Arrays.toString(tags));
    }

    /**
     * key从小到大排序
     *
     * @param params 要排序的参数
     * @return 排序后的参数
     */
    public static Map<String, String> sortMapByKey(Map<String, String> params) {
        // Returns null rather than an empty map for empty input.
        if (params == null || params.isEmpty()) {
            return null;
        }
        // Keys are ordered by String.compareTo, which is case-sensitive: keys "b", "a" and "A"
        // come out as A, a, b. A null key makes compare throw.
        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
        sortMap.putAll(params);
        return sortMap;
    }

    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            return str1.compareTo(str2);
        }
    }

    /**
     * One listener serves the shared dialog, so mFlag holds the flag of the latest showProgress
     * call; any dismissal, whether by the user or by code, cancels only the requests under that
     * flag.
     */
    private class OnProgressDismissListener implements DialogInterface.OnDismissListener {
        private int mFlag;

        @Override
        public void onDismiss(DialogInterface dialog) {
            RequestManager.cancelAll(mFlag);
            onDismissProgress(mProgressDialog, mFlag);
        }

        public void updateFlag(int flag) {
            mFlag = flag;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResponse(String response, int flag, Object... tag) {
        // isDismissProgress returns true by default, so each response closes the dialog, and if
        // the listener is attached this also runs cancelAll for the last shown flag.
        if (isDismissProgress(flag)) {
            dismissProgress();
        }

        //分片打印log，以免过长打印不全
        if (response.length() > 4000) {
            // A 9000-character reply logs 0–4000 and 4000–8000 under "response" and the last 1000
            // under the second tag; a reply of exactly 8000 logs its second half under the second
            // tag.
            for (int i = 0; i < response.length(); i += 4000) {
                if (i + 4000 < response.length())
                    Log.i("response", response.substring(i, i + 4000));
                else
                    Log.i("response——拼接的地方——", response.substring(i, response.length()));
            }
        } else
            Log.i("response", response);
        // Replies that are not JSON go straight to onConnComplete with the raw text and no tags.
        if (JsonFormat.isJson(response)) {
            // Relies on tag[0] being the Boolean that openUrl put there; an empty tag array or a
            // non-Boolean first tag throws here.
            Map<String, Object> retMap = JsonFormat.simpleFormat(response, (Boolean) tag[0]);
            Object code = retMap.get("code");
            Object[] tObjects = null;
            // tObjects stays null when there are no caller tags; responseAfter then calls the
            // callbacks without tags, so they receive an empty array.
            if (tag.length > 1) {
                tObjects = new Object[tag.length - 1];
                System.arraycopy(tag, 1, tObjects, 0, tObjects.length);
            }
            // checkContinue requires a non-empty code by default, so a reply without a code
            // reaches no callback.
            if (checkContinue(code)) {
                if (!UltimateUtils.isMessage200(code)) {
                    dismissProgressDialog();
                }
                responseAfter(code, tObjects, retMap, flag);
            }
        } else {
            onConnComplete(response, flag);
        }
    }

    /**
     * Runs on the main thread. Code 200 goes to onConnComplete with the data field; 401 and 501
     * force a re-login; 402 finishes the activity; 300 is only logged; 500 goes to onConnError;
     * 600 opens the single-fragment screen; any other code does nothing.
     */
    private void responseAfter(Object code, Object[] tObjects, Map<String, Object> retMap, int flag) {
        maskRunOnUiThread(() -> {

            if (UltimateUtils.isMessage200(code)) {
                if (tObjects != null) {
                    //成功
                    onConnComplete((String) retMap.get("data"), flag, tObjects);
                } else {
                    onConnComplete((String) retMap.get("data"), flag);
                }
            } else if (UltimateUtils.isMessage401(code) || UltimateUtils.isMessage501(code)) {
                startMainEntryAct();
            } else if (UltimateUtils.isMessage402(code)) {
                backMainEntryAct("");
            } else if (UltimateUtils.isMessage300(code)) {
                Log.d("isMessage300", "isMessage300");
            } else if (UltimateUtils.isMessage500(code)) {
                if (tObjects != null) {
                    //请求失败
                    onConnError((String) retMap.get("data"), flag, tObjects);
                } else {
                    onConnError((String) retMap.get("data"), flag);
                }
            } else if (UltimateUtils.isMessage600(code)) {
                startSingleAct();
            }
        });
    }

    /**
     * 页面结束,关闭
     */
    public void backMainEntryAct(String str) {
        // Shows the given text as a toast before finishing; responseAfter passes an empty string.
        ToastTool.showToast(getApplicationContext(), str);
        finish();
    }

    /**
     * 返回登陆页面，重新登陆
     */
    public void startMainEntryAct() {
        // Clearing first and writing is_login afterwards keeps the "2" value; the other way round,
        // clear() would erase it. commit() writes synchronously before the login screen starts,
        // and this activity is not finished.
        final ProgressDialog dialog = mProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (viewNull != null) viewNull.setVisibility(View.GONE);

        }
        //清数据
        SharedPreferences.Editor editor = getPreferenceEditor("app_info");
        editor.clear();
        editor.commit();
        editPreference("app_info", new String[]{"is_login"}, new Object[]{"2"});

        if (UltimateOptions.entryActClass != null)
            startActivity(new Intent(this, UltimateOptions.entryActClass));
        else {
            //跳转到登录页面
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 用SingleActivity打开singleFragClass
     */
    public void startSingleAct() {
        // When singleFragClass is unset, code 600 does nothing.
        if (UltimateOptions.singleFragClass != null)
            startActivity(SingleActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", UltimateOptions.singleFragClass}, false);
    }

    /**
     * 回调前判断一下数据
     *
     * @return 默认判断code是否存在
     */
    protected boolean checkContinue(Object code) {
        // Override to filter responses before dispatch; returning false drops the response
        // silently.
        return !UltimateUtils.isEmpty(code);
    }

    public abstract void onConnComplete(String response, int flag, Object... tag);

    public void onConnError(String response, int flag, Object... tag) {

    }

    /**
     * Closes both the plain dialog and the view_null cover, then reports a fixed network message
     * instead of the raw error.
     */
    @Override
    public void onError(String response, int flag, Object... tag) {
        dismissProgress();
        dismissProgressDialog();
        UltimateLogger.d("onError():" + response + "    tag:" + Arrays.toString(tag));
        // Drops the crypt flag at index 0; with no caller tags an empty array is passed.
        onConnError("请检查网络是否连接!", flag, tag.length > 1 ? Arrays.copyOfRange(tag, 1, tag.length) : new Object[0]);
    }

    /**
     * 在主线程执行一个Runnable
     *
     * @param runnable 要执行的内容
     */
    public final void maskRunOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; on any other thread it is only
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    public final void showProgress(final int flag) {
        maskRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseNetActivity.this, R.style.DialogThemeCompat);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
                // The dismiss listener is attached once, whichever method created the dialog.
                if (mProgressDismissListener == null)
                    mProgressDialog.setOnDismissListener(mProgressDismissListener = new OnProgressDismissListener());
                // The flag is updated before onShowProgress and before the show check, so a
                // repeated call on a visible dialog only changes which flag a later dismissal
                // cancels.
                mProgressDismissListener.updateFlag(flag);
                onShowProgress(mProgressDialog, flag);
                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            }
        });
    }

    /**
     * Dismisses whether or not the dialog is showing, and leaves view_null and isFirst untouched,
     * unlike dismissProgressDialog.
     */
    public final void dismissProgress() {
        maskRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Acts only while the dialog is showing and hides view_null, but unlike dismissProgressDialog
     * it does not clear isFirst.
     */
    public final void DismissProgressDialog() {
        maskRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    if (viewNull != null) viewNull.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * 要不要显示弹出框
     *
     * @param flag 该flag就是异步请求中的flag
     * @return 默认false（不显示）
     */
    public boolean isShowProgress(int flag) {
        return false;
    }

    /**
     * 当进度框将要显示时调用，你可以再次设置更多内容
     *
     * @param flag 该flag就是异步请求中的flag
     */
    public void onShowProgress(ProgressDialog progressDialog, int flag) {

    }

    /**
     * 要不要关闭弹出框
     *
     * @param flag 该flag就是异步请求中的flag
     * @return 默认true（关闭）
     */
    public boolean isDismissProgress(int flag) {
        return true;
    }

    /**
     * 当进度框关闭时调用
     *
     * @param flag 该flag就是异步请求中的flag
     */
    public void onDismissProgress(ProgressDialog progressDialog, int flag) {

    }

    /**
     * 设置延迟加载的数量。
     */
    public BaseNetActivity setLazyLoadCount(int count) {
        // Only stores the count; the default is -1.
        this.mLazyLoadCount = count;
        return this;
    }

    /**
     * 设置是否延迟加载。
     *
     * @param lazy true表示延迟加载，需要自己调用openUrl()；false 会在initEvent中调用 openUrl()
     */
    public BaseNetActivity setLazyLoad(boolean lazy) {
        // Must be called before initEvent runs for the lazy setting to take effect.
        this.mIsLazyLoad = lazy;
        return this;
    }

}
