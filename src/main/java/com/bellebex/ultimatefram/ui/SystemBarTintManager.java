/*
 * Colors the status bar of an UltimateActivity from its current UltimateFragment and reports the
 * pixel heights of the system bars. Each getConfig call measures the activity anew, so the result
 * reflects whether the ActionBar is showing at that moment.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 沉浸式状态栏管理：按Fragment的设置为所在Activity的状态栏着色，并提供状态栏、ActionBar与底部导航栏占用的尺寸。
 */
public class SystemBarTintManager {

	private final Activity mActivity;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 状态栏颜色能否由Fragment设置：Lollipop起窗口可直接设置状态栏颜色，全屏窗口没有状态栏
	 *
	 * @return true 可以设置
	 */
	public boolean canSetSystemBarOnFragment() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}

	/**
	 * Activity允许且Fragment的canSetSystemBar()为true时，把状态栏设为Fragment的getSystemStatusBarColor()；
	 * 浅色背景时(API 23起)状态栏图标改为深色。
	 */
	public void setupSystemBarWithFragment(UltimateActivity activity, UltimateFragment fragment) {
		// Uses the given activity's own check, not the mActivity this manager was built with.
		if (!activity.canSetSystemBarOnFragment() || !fragment.canSetSystemBar()) {
			return;
		}
		int color = fragment.getSystemStatusBarColor();
		Window window = activity.getWindow();
		// setStatusBarColor only takes effect while the window draws its system bar backgrounds
		// and the status bar is not translucent, so both flags are set first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = window.getDecorView();
			// Reads the current flags and changes only the light-status-bar bit, keeping all the
			// others.
			int visibility = decor.getSystemUiVisibility();
			if (isLightColor(color)) {
				visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decor.setSystemUiVisibility(visibility);
		}
	}

	/**
	 * @return 以Activity当前状态计算的系统栏尺寸
	 */
	public SystemBarConfig getConfig() {
		return new SystemBarConfig(mActivity);
	}

	private static boolean isLightColor(int color) {
		// 感知亮度(ITU-R BT.601)，超过一半视为浅色
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// Example: white scores 255 and is light, pure red scores 76.2 and is dark, and pure green
		// scores 149.7 and is light; a fully transparent color is never light.
		return Color.alpha(color) > 0 && luminance > 127.5;
	}

	/**
	 * 系统栏占用的尺寸(px)，无对应系统栏时为0
	 */
	public static class SystemBarConfig {

		private final int mStatusBarHeight;
		private final int mActionBarHeight;
		private final int mNavigationBarHeight;

		private SystemBarConfig(Activity activity) {
			Resources res = activity.getResources();
			mStatusBarHeight = getInternalDimension(res, "status_bar_height");
			mActionBarHeight = hasActionBar(activity) ? getActionBarSize(activity) : 0;
			// The height comes from the system resource, not from the measured difference between
			// the display metrics.
			mNavigationBarHeight = hasNavigationBar(activity) ? getInternalDimension(res, "navigation_bar_height") : 0;
		}

		/**
		 * @param withActionBar 是否加上Activity正在显示的ActionBar高度
		 * @return 顶部被状态栏(及ActionBar)占用的高度
		 */
		public int getPixelInsetTop(boolean withActionBar) {
			// Example: a 72px status bar and a 168px ActionBar give 240 with the bar and 72
			// without it.
			return mStatusBarHeight + (withActionBar ? mActionBarHeight : 0);
		}

		/**
		 * @return 底部导航栏的高度，没有导航栏时为0
		 */
		public int getPixelInsetBottom() {
			return mNavigationBarHeight;
		}

		private static int getInternalDimension(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			// getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		private static boolean hasActionBar(Activity activity) {
			// An AppCompat activity is judged only by its support ActionBar; any other activity is
			// judged by its framework ActionBar.
			if (activity instanceof AppCompatActivity) {
				ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
				return actionBar != null && actionBar.isShowing();
			}
			android.app.ActionBar actionBar = activity.getActionBar();
			return actionBar != null && actionBar.isShowing();
		}

		private static int getActionBarSize(Activity activity) {
			TypedValue tv = new TypedValue();
			if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				// Converts the theme's dimension to pixels, e.g. 56dp at density 3 gives 168px.
				return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
			}
			return 0;
		}

		/**
		 * 屏幕实际高度大于应用可用高度时，差值由底部导航栏占用(界面固定竖屏)
		 */
		private static boolean hasNavigationBar(Activity activity) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics real = new DisplayMetrics();
			DisplayMetrics usable = new DisplayMetrics();
			// getRealMetrics covers the whole display while getMetrics covers the area left to the
			// app, so, for example, 2340 real against 2214 usable counts as a navigation bar.
			display.getRealMetrics(real);
			display.getMetrics(usable);
			return real.heightPixels > usable.heightPixels;
		}
	}
}
