/*
 * Supplies screen measurements and unit conversions. The first getInstance call reads the default
 * display's metrics through the application context and stores them in static fields. The static
 * getters and converters first pass the instance to UltimateUtils.isInitInApp and then read those
 * fields, so getInstance must run before them. The methods that take a Context instead query the
 * WindowManager or resources on each call, two of them through reflection with a fallback value on
 * failure.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;

import java.lang.reflect.Method;

public class ScreenInfo {

	private static ScreenInfo mInstance;
	/**
	 * Screen width
	 */
	private static int width;
	/**
	 * Screen height
	 */
	private static int height;
	/**
	 * Screen density
	 */
	private static float density;
	/**
	 * Screen density Dpi
	 */
	private static int densityDpi;
	/**
	 * Screen scale Density
	 */
	private static float scaleDensity;
	/**
	 * Screen scale
	 */
	private static float scale;

	/**
	 * Creates the instance on the first call and returns the same one afterwards, so the stored
	 * metrics stay those read at that first call.
	 */
	public static ScreenInfo getInstance(){

		if(mInstance == null)
			mInstance = new ScreenInfo();
		return mInstance;
	}

	private ScreenInfo(){

		WindowManager winObj  = (WindowManager) UltimateApplication.getAppInstance().getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		winObj.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		density = metrics.density;
		densityDpi = metrics.densityDpi;
		scaleDensity = metrics.scaledDensity;
		// Ratio of the longer side to 1920; e.g. 1080 by 2340 gives 2340 / 1920 = 1.21875.
		scale = (width > height ? width : height) / 1920.0f;

		UltimateLogger.d("Width:" + width + "	Height:" + height + "	Density:" + density + "	Scale:" + scale + "	ScaleDensity:" + scaleDensity);
	}

	public static int getWidth(){
		UltimateUtils.isInitInApp(mInstance);
		return width;
	}

	public static int getHeight(){
		UltimateUtils.isInitInApp(mInstance);
		return height;
	}

	public static float getDensity(){
		UltimateUtils.isInitInApp(mInstance);
		return density;
	}

	public static int getDensityDpi(){
		UltimateUtils.isInitInApp(mInstance);
		return densityDpi;
	}

	public static float getScaleDensity(){
		UltimateUtils.isInitInApp(mInstance);
		return scaleDensity;
	}

	public static float getScale(){
		UltimateUtils.isInitInApp(mInstance);
		return scale;
	}

	/**
	 * Rounds to the nearest whole pixel by adding 0.5 and truncating to int, then returns it as a
	 * float; e.g. density 2.0 and dip 10.3 give 20.6 + 0.5 = 21.1, so 21.
	 */
	public static float dip2Px(float dip){
		UltimateUtils.isInitInApp(mInstance);
		return (int) (dip * density + 0.5f);
	}

	public static float px2Dip(float px){
		UltimateUtils.isInitInApp(mInstance);
		return (int) (px / density + 0.5f);
	}

	/**
	 * Uses scaledDensity, which includes the user's font scale, unlike the dip conversions.
	 */
	public static float px2sp(float px){
		UltimateUtils.isInitInApp(mInstance);
		return (int) (px / scaleDensity + 0.5f);
	}

	public static float sp2px(float sp){
		UltimateUtils.isInitInApp(mInstance);
		return (int) (sp * scaleDensity + 0.5f);
	}

	/**
	 * Get the real display height in pixels, or 0 when it can't be read.
	 */
	public static int getDpi(Context context) {
		// Stays 0 when the reflective call fails.
		int dpi = 0;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Class c;
		try {
			// getRealMetrics is looked up by reflection, so a missing method ends in the catch
			// below; the real metrics count the whole display, including system bars.
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
			dpi = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	/**
	 * Get screen bottom status height.
	 */
	public static int getBottomStatusHeight(Context context){

		// e.g. a real height of 2340 and a usable height of 2210 give 130; if getDpi fails and
		// returns 0, the result is negative.
		int totalHeight = getDpi(context);
		int contentHeight = getScreenHeight(context);

		return totalHeight - contentHeight;
	}

	/**
	 * Get Activity title height.
	 */
	public static int getTitleHeight(AppCompatActivity activity){

		// The content view's top offset inside the window, which is 0 until the layout has run.
		return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
	}

	/**
	 * Get status bar height, or -1 when it can't be read.
	 */
	public static int getStatusHeight(Context context) {

		int statusHeight = -1;
		try {
			// Reads the status_bar_height resource id from the platform's internal dimen class by
			// reflection, then converts it to pixels for this context.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Get window(The Activity root layout) height.
	 */
	public static int getScreenHeight(Context context) {
		// Uses getMetrics, not getRealMetrics, so the height can be smaller than the one getDpi
		// returns.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

}
