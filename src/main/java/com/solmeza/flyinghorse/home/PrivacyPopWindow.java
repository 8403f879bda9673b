/*
 * Shows the updated privacy notice as a window added straight to the activity's WindowManager,
 * with a tappable span that opens the privacy page in AdActivity. Confirming stores the given
 * version under privacy_version / s_privacy, starts the third-party add-ons and, on the welcome
 * screen, moves on before removing the window. Cancelling finishes the activity. The window view
 * and text are kept in static fields, so one window is tracked at a time and dissWindow uses them
 * to remove it.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.WelcomeActivity;
import com.solmeza.flyinghorse.util.CommonTool;

public class PrivacyPopWindow {
    private static View windowView;

    /**
     * True between addView in addWindow and removal in dissWindow; it guards dissWindow against
     * removing twice.
     */
    private static boolean isShow;
    private static TextView tvPrivacy;
    private static String privacyStr = "为了加强对您个人信息的保护，根据最新法律法规要求，我们更新了隐私政策，请您仔细阅读并确认\"隐私权限相关政策\"（特别是加粗或下划线标注的内容），我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务，感谢您的信任。";

    public static void addWindow(final FragmentActivity context
            ,final String version,int statusheight) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus the status bar height passed in by the caller.
        wmParams.height = ScreenInfo.getHeight() - statusheight;
        // An in-app window type, so no overlay permission is needed while it stays this type.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.gravity = Gravity.CENTER;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.windowAnimations = R.style.DialogScalePopupAnim;

        wmParams.x = 0;
        wmParams.y = 0;

        windowView = LayoutInflater.from(context).inflate(R.layout.pop_privacy, null);

        TextView tvConfirm = (TextView) windowView.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) windowView.findViewById(R.id.tv_cancel);
        tvPrivacy = (TextView) windowView.findViewById(R.id.tv_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //ssb构造
        builder.append(privacyStr);
        final ClickableSpan myClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String baseurl = "";
                // Debug builds open the test server's privacy page, and other builds open the
                // official one.
                if (CommonTool.isDebugVersion(context)){
                    baseurl = Cons.URL.TEST_;
                }else{
                    baseurl = Cons.URL.OFFICIAL_;
                }
                String url = new StringBuffer(baseurl)
                        .append(Cons.URL.PRIVACY)
                        .append("?").append(Math.random()).toString();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title","隐私协议");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context, AdActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);//设置高亮区域的字体颜色
            }
        };
        // Offsets 44 to 53 are fixed positions inside privacyStr; if that text changes, the span
        // range must move with it.
        builder.setSpan(myClick, 44, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(builder);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#6976CF")),44,53,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour span and the movement method are added, so the
        // TextView shows both spans and the link can be tapped.
        tvPrivacy.setText(builder);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Saving the version here lets the caller compare it
                                             // with the current privacy version on later launches.
                                             UltimatePreferenceHelper.editPreference("privacy_version", new String[]{"s_privacy"}, new Object[]{version});

                                             BaseApplication.getInstance().initThirdPartyAddon();
                                             if (context instanceof WelcomeActivity){
                                                 ((WelcomeActivity)context).redirect();
                                             }
                                             dissWindow();
                                         }
                                     }

        );
        //关闭
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the host activity; the window is not removed here.
                context.finish();
            }
        });

        SparseArray<View> wmList = new SparseArray<View>();
        wmList.put(0, windowView);

        boolean canShowWin = false;
        // wmParams.type is TYPE_APPLICATION above, so canShowWin is true and the
        // overlay-permission branch below is not taken with these params.
        if (wmParams.type == WindowManager.LayoutParams.TYPE_APPLICATION ||
                wmParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            //应用内窗口类型,无需悬浮窗权限
            canShowWin = true;
        }
        context.getWindowManager().addView(windowView, wmParams);
        isShow = true;

        if (canShowWin == false && Build.VERSION.SDK_INT >= 23) {
            //需要悬浮窗权限,且sdk版本为6.0以上
            if (!Settings.canDrawOverlays(context)) {
                //未获得悬浮窗权限时跳转到设置页申请
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent,UltimateService.REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    public static void dissWindow() {
        if (isShow) {
            // Removes the view through the WindowManager of the view's own context, then drops the
            // static references so the view and its context are not kept after removal.
            windowView.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) windowView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(windowView);
            isShow = false;
            windowView = null;
            tvPrivacy = null;
        }
    }

}
