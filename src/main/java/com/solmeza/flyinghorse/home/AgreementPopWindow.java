/*
 * Shows HTML text in a full-screen panel that is added straight to the activity's WindowManager.
 * addWindow inflates the layout and loads the HTML into its WebView. It wires the confirm button
 * and the backdrop view to remove that panel. dissWindow only hides the most recently added panel,
 * and only after addWindow has run at least once.
 */
package com.solmeza.flyinghorse.home;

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
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.app.UltimateService;
import com.solmeza.flyinghorse.R;

/**
 * 介绍: 使用WindowManager悬浮窗
 */
public class AgreementPopWindow {

    /**
     * Static state shared by all callers. Each addWindow call replaces windowView with the newest
     * view.
     */
    private static boolean isShow;
    private static View windowView;

    public static void addWindow(final FragmentActivity context, String html) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.BOTTOM;
        params.format = PixelFormat.RGBA_8888;
        params.windowAnimations = R.style.DialogTransBottomAnim;
        params.x = 0;
        params.y = 0;
        windowView = LayoutInflater.from(context).inflate(R.layout.pop_agreement, null);
        // shownView captures this call's view, so each click listener removes its own panel even
        // after a later call replaces the static windowView.
        final View shownView = windowView;
        windowView.findViewById(R.id.lin_window);
        View v =  windowView.findViewById(R.id.view);
        WebView wb = (WebView) windowView.findViewById(R.id.webview);
        wb.loadData(html, "text/html; charset=UTF-8",null);
        TextView tvConfirm= (TextView)windowView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.getWindowManager().removeView(shownView);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.getWindowManager().removeView(shownView);
            }
        });


        SparseArray<View> views = new SparseArray<>();
        views.put(0, windowView);


        boolean needCompact = false;
        // Application-level window types set needCompact, which skips the overlay-permission
        // request below; only other window types would ask for it.
        if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION
                || params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            needCompact = true;
        }

        context.getWindowManager().addView(windowView, params);
        // isShow is never reset here, even after a click removes the view.
        isShow = true;
        // For a non-application window type on API 23 or later without overlay rights, the user is
        // sent to the system settings page, and the result comes back under
        // UltimateService.REQUEST_OVERLAY_PERMISSION.
        if (!needCompact) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                            .parse("package:" + context.getPackageName())), UltimateService.REQUEST_OVERLAY_PERMISSION);
                }
            }
        }
    }

    /**
     * Hides the view instead of removing it, so the view stays attached to the window manager;
     * before any addWindow call isShow is false and nothing happens.
     */
    public static void dissWindow() {
        if (isShow) {
            windowView.setVisibility(View.GONE);
        }
    }
}
