/*
 * Shows a full-screen slide-verification web page as a view added straight to the activity's
 * WindowManager, and relays the page's JavaScript results back to the app. addWindow must run
 * first, because dissWindow and the bridge both use the static windowView, verificationWebView and
 * mContext that it sets. isShow keeps dissWindow from removing the view twice. The page calls adgo
 * on the "android" bridge object with a JSON string. Depending on the action, adgo either closes
 * the window or passes the slide offset on the UI thread to the activity's smsSend.
 */
package com.solmeza.flyinghorse.login;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationOffsetPopWindow {
    public static View windowView;
    private static FragmentActivity mContext;
    public static WebView verificationWebView;
    private static boolean isShow;

    public static void addWindow(FragmentActivity context, String mobile) {
        mContext = context;
        // Uses the platform status_bar_height dimension when the resource exists and shifts the
        // window up by it (y = -statusBarHeight); if the resource is missing the shift stays 0.
        int statusBarHeight = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }

        WindowManager.LayoutParams manager = new WindowManager.LayoutParams();
        manager.width = WindowManager.LayoutParams.MATCH_PARENT;
        manager.height = WindowManager.LayoutParams.MATCH_PARENT;
        manager.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        manager.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        manager.gravity = Gravity.CENTER;
        manager.format = PixelFormat.RGBA_8888;
        manager.windowAnimations = R.style.DialogScalePopupAnim;
        manager.x = 0;
        manager.y = -statusBarHeight;
        windowView = LayoutInflater.from(context).inflate(R.layout.pop_verification_offset, null);
        verificationWebView = (WebView) windowView.findViewById(R.id.webview);
        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setDatabaseEnabled(true);
        verificationWebView.getSettings().setUseWideViewPort(true);
        verificationWebView.getSettings().setLoadWithOverviewMode(true);
        verificationWebView.getSettings().setSaveFormData(true);
        verificationWebView.getSettings().setGeolocationEnabled(true);  //允许访问地理位置
        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setSupportMultipleWindows(true);  //多窗口

        verificationWebView.getSettings().setJavaScriptEnabled(true); //启用支持javascript
        verificationWebView.getSettings().setBuiltInZoomControls(true); //显示放大缩小按钮

        verificationWebView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        verificationWebView.getSettings().setSupportZoom(true);//支持缩放


        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        //允许访问文件
        verificationWebView.getSettings().setAllowFileAccess(true);

        verificationWebView.getSettings().setUseWideViewPort(true);
        verificationWebView.getSettings().setSupportMultipleWindows(true);
        verificationWebView.getSettings().setBlockNetworkImage(false);
        verificationWebView.setVerticalScrollBarEnabled(true);
        verificationWebView.setHorizontalScrollBarEnabled(true);
        verificationWebView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

        setJavaScriptinterface();
//加载需要显示的网页
        StringBuffer verificationUrl = new StringBuffer();
        // The t parameter gets a new random value on every call, so each load has a distinct URL,
        // alongside LOAD_NO_CACHE set above.
        verificationUrl.append(Cons.URL.BASE);
        verificationUrl.append(Cons.URL.VERIFICATION);
        verificationUrl.append("?mobile=");
        verificationUrl.append(mobile);
        verificationUrl.append("&t=");
        verificationUrl.append(Math.random());


        String url = verificationUrl.toString();
        // Loads the page only if RequestNet.checkUrl accepts the URL; otherwise the window still
        // opens, with an empty page.
        if (RequestNet.checkUrl(url))
            verificationWebView.loadUrl(url);

        SparseArray<View> lst = new SparseArray<View>();
        lst.put(0, windowView);
        boolean on = false;
        // Because type is TYPE_APPLICATION above, on is true and the overlay-permission request
        // below is skipped. It would only run for another window type, on API 23 or later, without
        // overlay permission.
        if (manager.type == WindowManager.LayoutParams.TYPE_APPLICATION || manager.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            on = true;
        }
        context.getWindowManager().addView(windowView, manager);
        // Records that the view is attached, so dissWindow knows there is something to remove.
        isShow = true;

        if (!on) {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(mContext)) {
                Uri data = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION, data);
                mContext.startActivityForResult(intent, UltimateService.REQUEST_OVERLAY_PERMISSION);

            }
        }
    }

    public static void dissWindow() {
        // Has no effect unless a window is showing, so a second call, or a call after the page
        // already closed it, does nothing.
        if (isShow) {
            windowView.setVisibility(View.GONE);
            mContext.getWindowManager().removeViewImmediate(windowView);
            isShow = false;
        }
    }

    public static void setJavaScriptinterface() {
//这里attach到js中的对象名为android
        verificationWebView.addJavascriptInterface(new JavaScriptinterface(), "android");
    }

    public static class JavaScriptinterface {

        @JavascriptInterface
        public void adgo(String info) {
            try {
                JSONObject objJson = null;
                objJson = new JSONObject(info);
                // Only replies whose code is 200 are acted on. "close_vcode" removes the window
                // and "check_offset" forwards the offset string. Other actions are ignored, and
                // invalid JSON only prints a stack trace.
                if (200 == objJson.optInt("code")) {
                    switch (objJson.optString("action")) {
                        case "close_vcode":
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dissWindow();
                                }
                            });
                            break;
                        case "check_offset":
                            final String offset = objJson.optString("offset");
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RegisterActivity) mContext).smsSend(offset);
                                }
                            });
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
