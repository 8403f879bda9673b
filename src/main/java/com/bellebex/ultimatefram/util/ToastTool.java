/*
 * Posts toast text through MessageHandler with WHAT_TOAST; this class holds no Toast of its own.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;

/**
 * 显示短提示：交给MessageHandler的WHAT_TOAST在主线程显示，复用同一个Toast，可在任意线程调用。
 */
public class ToastTool {

	private ToastTool() {
	}

	/**
	 * @param context 调用方的Context；Toast使用应用Context创建(见MessageHandler)，这里不需要它
	 * @param text    提示内容
	 */
	public static void showToast(Context context, String text) {
		// The context argument is ignored. The text is the only non-null field of the MessageInfo
		// passed on.
		MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, text, null), MessageHandler.WHAT_TOAST);
	}
}
