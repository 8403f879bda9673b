/*
 * Holds one process-wide OkHttpClient with fixed timeouts and a shared connection pool, optionally
 * set up for HTTPS through SSLSocketManager. getInstance creates it lazily with double-checked
 * locking. Only the argument of that first call decides whether HTTPS setup is applied; later
 * calls return the same instance whatever they pass.
 */
package com.bellebex.ultimatefram.net.okhttp3;

import android.os.Build;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * Description.
 * okhttp3的管理类
 */

class Okhttp3Manager {

    private static final String TAG = Okhttp3Manager.class.getSimpleName();
    /**
     * volatile, so a thread that skips the lock in getInstance never sees a partly built manager.
     */
    private static volatile Okhttp3Manager manager;
    private OkHttpClient client;

    private Okhttp3Manager(boolean isHttps) {
        // Connect timeout 15 s, read and write timeouts 20 s; the pool keeps up to 32 idle
        // connections for 5 minutes each.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES));

        if (isHttps) {
            // From API 24 (N) the socket factory comes paired with SSLSocketManager.X509. Below
            // that the default SSLContext is used, and if it is null the builder keeps OkHttp's
            // default factory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clientBuilder.sslSocketFactory(SSLSocketManager.getSSLSocketFactory(), SSLSocketManager.X509);
            } else {
                SSLContext sslContext = SSLSocketManager.getDefaultSSLContext();
                if (sslContext != null) {
                    clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), SSLSocketManager.trustManager);
                }
            }
            // The hostname verifier is replaced for HTTPS on every API level.
            clientBuilder.hostnameVerifier(SSLSocketManager.getHostnameVerifier());
        }

        client = clientBuilder.build();

    }


    /**
     * 获取单例，首次创建时决定是否配置https
     *
     * @param isHttps
     * @return
     */
    public static Okhttp3Manager getInstance(boolean isHttps) {
        if (manager == null) {
            synchronized (Okhttp3Manager.class) {
                if (manager == null) {
                    manager = new Okhttp3Manager(isHttps);
                }
            }
        }
        return manager;
    }

    public OkHttpClient getClient() {
        return client;
    }

}
