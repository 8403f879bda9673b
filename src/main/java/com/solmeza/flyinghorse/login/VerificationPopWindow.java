/*
 * Shows an image-captcha panel as a window added directly to the activity's WindowManager,
 * collects the typed code and hands it to RegisterActivity.smsSend. All state lives in static
 * fields, so only one panel is tracked at a time and each addWindow call replaces the references
 * from the previous one. addWindow inflates the panel, fetches the first captcha image through
 * showImgCode and wires up the buttons, and dissWindow removes the panel. showImgCode relies on
 * ivCode, which addWindow assigns, so addWindow must have run before it is called.
 */
package com.solmeza.flyinghorse.login;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ImageUtils;

/**
 * 图形验证码弹窗
 */
public class VerificationPopWindow {
    public static View windowView;
    public static TextView tvConfirm;
    private static boolean isShow;
    private static ImageView ivCode;

    public static void addWindow(final FragmentActivity context, final String phone) {
        boolean result = false;
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_APPLICATION makes result true below, so the overlay-permission request is skipped.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.gravity = Gravity.CENTER;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.windowAnimations = R.style.DialogScalePopupAnim;// 添加动画
        wmParams.x = 0;// 设置浮窗在x轴的起始位置
        wmParams.y = 0;// 设置浮窗在y轴的起始位置
        LayoutInflater inflater = LayoutInflater.from(context);
        // 获取浮动窗口视图所在布局
        windowView = inflater.inflate(R.layout.pop_verification, null);
        tvConfirm = windowView.findViewById(R.id.tv_confirm);
        TextView tvClose = windowView.findViewById(R.id.tv_close);
        ivCode = windowView.findViewById(R.id.iv_code);
        EditText etCode = windowView.findViewById(R.id.et_code);
        showImgCode(context, phone);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only shows a toast. Otherwise the button is disabled before
                // sending so repeated taps cannot send twice, and this listener never enables it
                // again.
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                tvConfirm.setClickable(false);
                ((RegisterActivity) context).smsSend(etCode.getText().toString());
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissWindow(context);
            }
        });
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image fetches a fresh captcha, because showImgCode puts a new
                // timestamp in the URL.
                showImgCode(context, phone);
            }
        });
        SparseArray<View> sparseArray = new SparseArray<>();
        sparseArray.put(0, windowView);
        // 应用内窗口类型无需悬浮窗权限
        int currentapiVersion = wmParams.type;
        if ((currentapiVersion == WindowManager.LayoutParams.TYPE_APPLICATION) ||
                (currentapiVersion == WindowManager.LayoutParams.TYPE_BASE_APPLICATION)) {
            result = true;
        }
        // The view is added before any permission check, and isShow records that dissWindow has a
        // view to remove.
        context.getWindowManager().addView(windowView, wmParams);
        isShow = true;
        // Reached only for window types other than the two application types checked above. On
        // Android M and later it opens the overlay settings screen when drawing over other apps is
        // not yet allowed.
        if (!result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    Intent toSetting = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(toSetting, UltimateService.REQUEST_OVERLAY_PERMISSION);
                }
            }
        }
    }

    public static void dissWindow(FragmentActivity context) {
        if (isShow) {
            // Hides the view first, then removes it synchronously with removeViewImmediate.
            windowView.setVisibility(View.GONE);
            context.getWindowManager().removeViewImmediate(windowView);
        }
    }

    public static void showImgCode(final FragmentActivity context, String phone) {
        // The time parameter is the current time in milliseconds, so each request URL differs and
        // a new image is fetched rather than a cached one.
        StringBuffer url = new StringBuffer(Cons.URL.BASE + "/main/get_verification_code")
                .append("?phone=").append(phone)
                .append("&time=").append(System.currentTimeMillis());
        // bg_verfication is shown while the image loads; ivCode must already have been set by
        // addWindow.
        ImageUtils.showUrlImageDrawable(context, "6", url.toString(), ivCode, context.getDrawable(R.drawable.bg_verfication));
    }
}
