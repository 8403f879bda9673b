/*
 * Runs an AndServer HTTP server inside an Android Service. onCreate builds the server on the
 * device's local IP and BaseApplication.port, serving the "map" assets folder with a cache filter
 * and a 10-second timeout, and stores it in the static BaseApplication.mServer. Each start command
 * starts it, and the listener forwards started, stopped and error events to ServerManager, with
 * the started event carrying the bound host address. onDestroy shuts the server down if it is
 * running.
 */
package com.solmeza.flyinghorse.andserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.filter.HttpCacheFilter;
import com.yanzhenjie.andserver.website.AssetsWebsite;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.NetUtils;

import java.util.concurrent.TimeUnit;

public class CoreService extends Service {

    private Server.ServerListener mListener = new Server.ServerListener() {
        @Override
        public void onStarted() {
            String hostAddress = BaseApplication.mServer.getInetAddress().getHostAddress();
            ServerManager.serverStart(CoreService.this, hostAddress);
        }

        @Override
        public void onStopped() {
            ServerManager.serverStop(CoreService.this);
        }

        @Override
        public void onError(Exception e) {
            ServerManager.serverError(CoreService.this, e.getMessage());
        }
    };

    @Override
    public void onCreate() {
        // Replaces whatever server instance the static field held before.
        BaseApplication.mServer = AndServer.serverBuilder()
                .inetAddress(NetUtils.getLocalIPAddress())
                .port(BaseApplication.port)
                .timeout(10, TimeUnit.SECONDS)
                .website(new AssetsWebsite(getAssets(), "map"))
                .filter(new HttpCacheFilter())
                .listener(mListener)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the server.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
    }

    private void startServer() {
        if (BaseApplication.mServer != null) {
            if (BaseApplication.mServer.isRunning()) {
                // Instead of starting a running server again, its current address is reported to
                // ServerManager as a start, so repeated start commands still send the event.
                ServerManager.serverStart(this, BaseApplication.mServer.getInetAddress().getHostAddress());
            } else {
                BaseApplication.mServer.startup();
            }
        }
    }

    private void stopServer() {
        if (BaseApplication.mServer != null && BaseApplication.mServer.isRunning()) {
            BaseApplication.mServer.shutdown();
        }
    }

}
