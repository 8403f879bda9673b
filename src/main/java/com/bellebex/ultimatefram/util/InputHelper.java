/*
 * Hides the soft keyboard for the window that holds a given view. It uses one InputMethodManager
 * obtained from the application context and cached in a lazily created singleton.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bellebex.ultimatefram.app.UltimateApplication;

/**
 * 软键盘辅助：持有应用的InputMethodManager，隐藏某个视图所在窗口的软键盘。
 * UltimateApplication启动时调用getInstance()完成初始化。
 */
public class InputHelper {

	private static InputHelper mInstance;

	private final InputMethodManager mImm;

	private InputHelper() {
		// Fetched once from UltimateApplication.getAppInstance() and reused by every hideInput
		// call.
		mImm = (InputMethodManager) UltimateApplication.getAppInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static synchronized InputHelper getInstance() {
		if (mInstance == null) {
			mInstance = new InputHelper();
		}
		return mInstance;
	}

	/**
	 * 隐藏view所在窗口的软键盘；view为null(如当前没有焦点)时不做任何事
	 */
	public static void hideInput(View view) {
		if (view == null) {
			return;
		}
		// The window token, not the view, identifies the window. Flags 0 add no extra conditions
		// to hiding.
		getInstance().mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
