/*
 * Static keyboard-hiding entry point that only forwards to InputHelper.hideInput, so a null view
 * is likewise ignored.
 */
package com.bellebex.ultimatefram.util;

import android.view.View;

/**
 * 软键盘工具，与{@link InputHelper}是同一件事。
 */
public class InputTools {

	private InputTools() {
	}

	/**
	 * 隐藏view所在窗口的软键盘，见{@link InputHelper#hideInput(View)}
	 */
	public static void HideKeyboard(View view) {
		InputHelper.hideInput(view);
	}
}
