/*
 * A single static list shared by every BaseActivity. It is filled and emptied from activity
 * lifecycle callbacks and emptied all at once by finishAll.
 */
package com.solmeza.flyinghorse.common;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.ultimatefram.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用界面的登记表：BaseActivity 创建后登记、销毁时移除，按打开顺序排列（第 0 个最早打开）。
 * 退出应用时交给框架的 AppManager 结束它登记的所有界面。
 */
public class ActivityCollector {
    public static List<FragmentActivity> activities = new ArrayList<>();

    public static void addActivity(FragmentActivity activity) {
        activities.add(activity);
    }

    public static void removeActivity(FragmentActivity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有登记的界面
     *
     * @param exit true 表示退出应用：框架 AppManager 登记的界面（含非本应用基类的）也一并结束
     */
    public static void finishAll(boolean exit) {
        // Iterates a copy, so a removeActivity call during the loop cannot throw
        // ConcurrentModificationException.
        for (FragmentActivity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // After this, the onDestroy calls that follow find nothing to remove; List.remove then
        // just returns false.
        activities.clear();
        if (exit) {
            AppManager.getAppManager().finishAllActivityAndExit();
        }
    }
}
