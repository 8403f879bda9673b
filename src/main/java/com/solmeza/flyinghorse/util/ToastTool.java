/*
 * Shows a toast by handing the context and text unchanged to the framework's ToastTool.
 */
package com.solmeza.flyinghorse.util;

/**
 * 应用的提示框：与框架的 ToastTool 是同一件事，交给它显示。
 */
public class ToastTool {

    public static void showToast(android.content.Context context, String msg) {
        com.bellebex.ultimatefram.util.ToastTool.showToast(context, msg);
    }
}
