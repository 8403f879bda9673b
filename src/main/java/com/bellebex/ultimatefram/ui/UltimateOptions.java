/*
 * Holds framework-wide settings in static fields that the app assigns and the framework reads; the
 * private constructor prevents instances.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * 框架的全局配置，由应用(UltimateApplication子类的init())设置，框架在需要时读取。
 */
public class UltimateOptions {

	/**
	 * 退出登录后打开的入口Activity；为null时UltimateFragment.startMainEntryAct()打开登录页
	 */
	public static Class<? extends Activity> entryActClass;

	/**
	 * UltimateFragment.startSingleAct()用SingleActivity打开的Fragment；为null时不打开
	 */
	public static Class<? extends Fragment> singleFragClass;

	private UltimateOptions() {
	}
}
