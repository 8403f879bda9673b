/*
 * Base for the app's screens. Each instance registers with ActivityCollector once creation has
 * finished and leaves it on destroy, which keeps the shared list in step with live screens. It
 * also asks ActivityManager whether this process is in the foreground or a named service is
 * running. Dialogs are kept per activity, keyed by id.
 */
package com.solmeza.flyinghorse.common;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.bellebex.ultimatefram.ui.UltimateActivity;

import java.util.List;

/**
 * 应用所有界面的基类：在 ActivityCollector 中登记，另提供前台/服务运行状态的查询和按编号管理的对话框。
 */
public abstract class BaseActivity extends UltimateActivity {
    /**
     * Created lazily on the first showDialog call and owned by this activity alone.
     */
    private SparseArray<Dialog> mDialogs;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate 在 UltimateActivity 中是 final，创建完成后在这里登记
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 应用是否在前台
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only a process whose name equals the package name, so a process named with a
            // ":suffix" does not count.
            if (getPackageName().equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务是否在运行
     *
     * @param serviceClassName 服务的完整类名
     */
    public boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; on recent Android versions the list
        // holds only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示对话框。编号第一次使用时保存传入的对话框，之后同一编号显示保存的那个（与 BaseNetActivity 的
     * showDialog(int, AlertDialog) 相同）。
     *
     * @param id     对话框编号
     * @param dialog 对话框
     * @return 是否显示了
     */
    public boolean showDialog(int id, Dialog dialog) {
        if (mDialogs == null) mDialogs = new SparseArray<>();
        Dialog stored = mDialogs.get(id);
        if (stored == null) {
            // With nothing stored and a null argument there is nothing to show, so the call
            // returns false and stores nothing.
            if (dialog == null) return false;
            stored = dialog;
            mDialogs.put(id, stored);
        }
        stored.show();
        return true;
    }
}
