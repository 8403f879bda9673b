/*
 * Loads ImageLoader images through Universal Image Loader's BaseImageDownloader and changes only
 * how https connections are set up. Each one gets the socket factory and hostname verifier from
 * SSLSocketManager.
 */
package com.bellebex.ultimatefram.app;

import android.content.Context;

import com.bellebex.ultimatefram.net.okhttp3.SSLSocketManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * UltimateApplication为ImageLoader配置的下载器：沿用UIL对各协议的处理，
 * https图片连接使用与Okhttp3Manager相同的SSL配置(SSLSocketManager)。
 */
public class UltimateImageDownloader extends BaseImageDownloader {

	/**
	 * Keeps the parent's default connect and read timeouts.
	 */
	public UltimateImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		// The parent opens the connection, and only its TLS settings are replaced afterwards, so
		// plain http connections are left as they are.
		HttpURLConnection connection = super.createConnection(url, extra);
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection https = (HttpsURLConnection) connection;
			// The factory is created once and cached, so every image connection reuses the same
			// TLS context.
			https.setSSLSocketFactory(SSLSocketManager.getSSLSocketFactory());
			https.setHostnameVerifier(SSLSocketManager.getHostnameVerifier());
		}
		return connection;
	}
}
