/*
 * Shows a full-screen dialog whose WebView loads a server-hosted verification page for a phone
 * number and passes the page's replies back to the registration screen. builder() lays out the
 * dialog, shifts it up by the status bar height and turns on JavaScript, storage and zoom in the
 * WebView. showContent() exposes a JavaScriptinterface object to the page under the name "android"
 * and then loads the page. The page later calls adgo() with a JSON message: check_offset passes
 * its offset to RegisterActivity.smsSend, and close_vcode dismisses the dialog, both on the UI
 * thread.
 */
package com.solmeza.flyinghorse.login;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.dialog.IOSDialog;
import com.tencent.smtt.sdk.WebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationPop extends IOSDialog {
    private View windowView;
    private LinearLayout linerPop;
    private WebView verificationWebView;
    /**
     * Used by adgo to post to the UI thread and to call RegisterActivity.smsSend; only the
     * one-argument constructor sets it, so the two-argument constructor leaves it null.
     */
    private FragmentActivity mContext;

    /**
     * mContext is assigned only after the delegated constructor returns, so code that runs inside
     * super(context, style) still sees it as null.
     */
    public VerificationPop(FragmentActivity mContext) {
        this(mContext, R.style.DialogTransBottomStyle);
        this.mContext = mContext;
    }

    public VerificationPop(Context context, int style) {
        super(context, style);
    }

    @Override
    protected void builder() {
        //获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // statusBarHeight stays 0 when the platform dimen is not found, and then no offset is
        // applied.
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        windowView = LayoutInflater.from(getContext()).inflate(R.layout.pop_verification_offset, null);
        setContentView(windowView);
        linerPop = windowView.findViewById(R.id.lin_pop);
        //设置widget位置
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linerPop.getLayoutParams();
        // Pulls the panel up by the status bar height and keeps the same value for the window's y
        // below; for example, a 63 px bar gives topMargin -63 and attributes.y -63.
        int offsetTop = params.topMargin = -statusBarHeight;
        linerPop.setLayoutParams(params);
        //初始化WebView
        verificationWebView = windowView.findViewById(R.id.webview);
        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setDatabaseEnabled(true);
        verificationWebView.getSettings().setUseWideViewPort(true);
        verificationWebView.getSettings().setLoadWithOverviewMode(true);
        verificationWebView.getSettings().setSaveFormData(true);
        verificationWebView.getSettings().setGeolocationEnabled(true);
        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setSupportMultipleWindows(true);
        verificationWebView.getSettings().setJavaScriptEnabled(true);
        verificationWebView.getSettings().setBuiltInZoomControls(true);
        verificationWebView.getSettings().setLoadWithOverviewMode(true);
        verificationWebView.getSettings().setSupportZoom(true);
        verificationWebView.getSettings().setDomStorageEnabled(true);
        verificationWebView.getSettings().setCacheMode(2); //不加载缓存内容
        verificationWebView.getSettings().setAllowFileAccess(true);
        verificationWebView.getSettings().setUseWideViewPort(true);
        verificationWebView.getSettings().setSupportMultipleWindows(true);
        verificationWebView.getSettings().setBlockNetworkImage(false);
        verificationWebView.setVerticalScrollBarEnabled(true);
        verificationWebView.setHorizontalScrollBarEnabled(true);
        verificationWebView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // Passes the screen height plus the status bar height as the WebView's height, e.g. 2000 +
        // 63 = 2063 px, which matches the 63 px upward shift above.
        Compatible.compatHeight(new View[]{verificationWebView}, new int[]{statusBarHeight + ScreenInfo.getHeight()});
        setCancelable(true);//设置可取消
        setCanceledOnTouchOutside(true);//设置点击外部可消失
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = offsetTop;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.windowAnimations = R.style.DialogScalePopupAnim;
        // The window fills the parent in both directions and is centred, so with x 0 only the y
        // offset moves it.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
    }

    public VerificationPop showContent(String phone) {
        // The interface is registered before loadUrl so the page's scripts find the android object
        // when the page runs.
        setJavaScriptinterface();
        // The random t value makes each URL differ, e.g. ...?mobile=<phone>&t=0.42, so every call
        // asks the server again instead of reusing an earlier response.
        String url = new StringBuffer(Cons.URL.BASE).append(Cons.URL.VERIFICATION)
                .append("?mobile=").append(phone).append("&t=").append(Math.random()).toString();
        // If RequestNet.checkUrl rejects the URL, nothing is loaded, but the dialog is still
        // returned for chaining.
        if (RequestNet.checkUrl(url)) {
            verificationWebView.loadUrl(url);
        }
        return this;
    }

    public void setJavaScriptinterface() {
        verificationWebView.addJavascriptInterface(new JavaScriptinterface(), "android");
    }

    public class JavaScriptinterface {
        @JavascriptInterface
        public void adgo(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                int code = obj.optInt("code");
                if (200 == code) {
                    String action = obj.optString("action");
                    switch (action) {
                        case "check_offset":
                            // For {"code":200,"action":"check_offset","offset":"12"} this passes
                            // "12" to smsSend; a missing offset becomes an empty string.
                            String offset = obj.optString("offset");
                            // UI work is posted with runOnUiThread because the script bridge call
                            // need not arrive on the UI thread.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((RegisterActivity) mContext).smsSend(offset);
                                }
                            });
                            break;
                        case "close_vcode":
                            //如果是关闭弹框事件则关闭弹框
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            });
                            break;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged and the dialog stays open.
                e.printStackTrace();
            }
        }
    }
}
