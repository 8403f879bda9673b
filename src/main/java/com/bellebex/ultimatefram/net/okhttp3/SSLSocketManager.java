/*
 * Supplies the TLS pieces used by Okhttp3Manager and the image downloader. Both public trust
 * managers are one PlatformTrustManager, which passes server chains to the platform's default
 * X509TrustManager. getSSLSocketFactory builds and caches a TLS factory over it, and
 * getDefaultSSLContext builds a new SSL context on each call.
 */
package com.bellebex.ultimatefram.net.okhttp3;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Okhttp3Manager的https配置：按平台默认信任库校验服务端证书的TrustManager、据此初始化的SSL工厂/上下文，以及校验主机名的HostnameVerifier。
 */
public class SSLSocketManager {

	/**
	 * API 24及以上与getSSLSocketFactory()配套使用的TrustManager，按平台默认信任库校验服务端证书链
	 */
	public static final X509TrustManager X509 = new PlatformTrustManager();

	/**
	 * API 24以下与getDefaultSSLContext()配套使用的TrustManager，按平台默认信任库校验服务端证书链
	 */
	public static final X509TrustManager trustManager = X509;

	/**
	 * 按平台默认规则校验主机名的校验器
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// Looks up the default verifier on every call, so a later change to HttpsURLConnection's
		// default takes effect here.
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// 交由平台默认的校验器校验证书中的主机名
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * 首次用到时创建，之后Okhttp3Manager与每个https图片连接共用
	 */
	private static SSLSocketFactory sSocketFactory;

	private SSLSocketManager() {
	}

	/**
	 * @return 以{@link #X509}初始化的TLS上下文的SocketFactory
	 * @throws IllegalStateException 当前平台不支持TLS时
	 */
	public static synchronized SSLSocketFactory getSSLSocketFactory() {
		// Synchronized lazy creation, so concurrent first calls still build a single factory that
		// every later caller shares.
		if (sSocketFactory == null) {
			try {
				sSocketFactory = createContext("TLS", X509).getSocketFactory();
			} catch (GeneralSecurityException e) {
				// Rethrown unchecked; the field stays null, so a later call tries again.
				throw new IllegalStateException("No TLS SSLContext available", e);
			}
		}
		return sSocketFactory;
	}

	/**
	 * @return 以{@link #trustManager}初始化的SSL上下文；平台不支持时返回null(调用方据此跳过配置)
	 */
	public static SSLContext getDefaultSSLContext() {
		try {
			// Unlike getSSLSocketFactory, nothing is cached here, and a failure yields null
			// instead of an exception.
			return createContext("SSL", trustManager);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 按平台默认规则校验主机名的校验器
	 */
	public static HostnameVerifier getHostnameVerifier() {
		return PLATFORM_HOSTNAME_VERIFIER;
	}

	private static SSLContext createContext(String protocol, X509TrustManager manager) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance(protocol);
		// The null key-manager array means no client certificate is offered.
		context.init(null, new TrustManager[]{manager}, new SecureRandom());
		return context;
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The null KeyStore makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				// Returns the first X509 manager the factory lists.
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("No default TrustManager available", e);
		}
		throw new IllegalStateException("No default X509TrustManager available");
	}

	/**
	 * 按平台默认信任库校验服务端证书链的TrustManager
	 */
	private static class PlatformTrustManager implements X509TrustManager {
		/**
		 * Resolved when X509 is created during class initialization, so on a platform without a
		 * default X509TrustManager the first use of SSLSocketManager fails with an
		 * ExceptionInInitializerError.
		 */
		private final X509TrustManager platform = platformTrustManager();
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			// 不校验客户端证书
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// 按平台默认信任库校验服务端证书
			platform.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
