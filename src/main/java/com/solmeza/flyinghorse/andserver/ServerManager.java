/*
 * Links MainActivity and CoreService through a broadcast limited to this package. The service side
 * calls the static serverStart, serverError and serverStop, which put a command code and message
 * into an intent. An instance registered by the activity decodes them in onReceive and calls the
 * matching activity method. register must run before startService, or a start broadcast sent in
 * between is missed; unRegister pairs with register.
 */
package com.solmeza.flyinghorse.andserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solmeza.flyinghorse.main.MainActivity;

/**
 * 管理手机作为服务端：开启、关闭 CoreService，并把 CoreService 发出的开启/出错/关闭广播转给 MainActivity。
 */
public class ServerManager extends BroadcastReceiver {
    private static final String ACTION = "com.solmeza.flyinghorse.andserver.receiver";

    private static final String CMD_KEY = "CMD_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";

    private static final int CMD_VALUE_START = 1;
    private static final int CMD_VALUE_ERROR = 2;
    private static final int CMD_VALUE_STOP = 4;

    private final MainActivity mActivity;
    private final Intent mService;

    public ServerManager(MainActivity activity) {
        mActivity = activity;
        // One explicit intent serves both startService and stopService.
        mService = new Intent(activity, CoreService.class);
    }

    /**
     * 服务已开启
     *
     * @param hostAddress 服务的 IP 地址
     */
    public static void serverStart(Context context, String hostAddress) {
        sendBroadcast(context, CMD_VALUE_START, hostAddress);
    }

    /**
     * 服务出错
     */
    public static void serverError(Context context, String error) {
        sendBroadcast(context, CMD_VALUE_ERROR, error);
    }

    /**
     * 服务已关闭
     */
    public static void serverStop(Context context) {
        // The stop broadcast carries a null message.
        sendBroadcast(context, CMD_VALUE_STOP, null);
    }

    private static void sendBroadcast(Context context, int cmd, String message) {
        Intent broadcast = new Intent(ACTION);
        // 只发给本应用
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(CMD_KEY, cmd);
        broadcast.putExtra(MESSAGE_KEY, message);
        context.sendBroadcast(broadcast);
    }

    public void register() {
        mActivity.registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unRegister() {
        mActivity.unregisterReceiver(this);
    }

    public void startService() {
        mActivity.startService(mService);
    }

    public void stopService() {
        mActivity.stopService(mService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing command extra reads as 0 and matches no case, so unknown commands are ignored.
        switch (intent.getIntExtra(CMD_KEY, 0)) {
            case CMD_VALUE_START:
                mActivity.serverStart(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_ERROR:
                mActivity.serverError(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_STOP:
                mActivity.serverStop();
                break;
        }
    }
}
