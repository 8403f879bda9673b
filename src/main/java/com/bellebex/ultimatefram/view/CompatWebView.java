/*
 * Lets one WebView serve several WebViewClients and key listeners. A single DispatchClient is
 * installed on the real WebView, and one internal OnKeyListener fans key events out.
 * setWebViewClient only records a main client, which alone decides URL overriding, request
 * interception and SSL errors. Clients added with addWebViewClient get page-start, page-finish and
 * error callbacks after the main client. Key listeners run in insertion order until one returns
 * true. Both lists are copied before each dispatch, so a callback may add entries without a
 * ConcurrentModificationException.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 可同时挂多个按键监听和多个 WebViewClient 的 WebView。页面内的链接默认在本 WebView 中打开；
 * 可获得焦点，以便收到返回键做网页后退。
 */
public class CompatWebView extends WebView {

	private final List<View.OnKeyListener> mKeyListeners = new ArrayList<>();
	private final List<WebViewClient> mWebViewClients = new ArrayList<>();
	/** setWebViewClient 设置的主客户端，决定链接如何打开 */
	private WebViewClient mMainClient;

	public CompatWebView(Context context) {
		this(context, null);
	}

	public CompatWebView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Focusable in touch mode, so the view keeps focus after a tap and key events such as back
		// reach the listener.
		setFocusable(true);
		setFocusableInTouchMode(true);
		// super is used because this class's setWebViewClient only stores the main client. The
		// dispatcher is installed once here and stays the real client for the view's lifetime.
		super.setWebViewClient(new DispatchClient());
		// setOnKeyListener is not overridden, so calling it later replaces this fan-out listener;
		// extra listeners go through addOnKeyListener.
		super.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				for (View.OnKeyListener listener : new ArrayList<>(mKeyListeners)) {
					if (listener.onKey(v, keyCode, event)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * 追加按键监听；按加入顺序调用，任一监听返回 true 即消费该事件。
	 */
	public void addOnKeyListener(View.OnKeyListener listener) {
		// Null and an already-added listener are ignored, so each listener runs at most once per
		// key event.
		if (listener != null && !mKeyListeners.contains(listener)) {
			mKeyListeners.add(listener);
		}
	}

	/**
	 * 追加 WebViewClient：页面开始、结束加载及出错时与主客户端一起收到回调。
	 */
	public void addWebViewClient(WebViewClient client) {
		if (client != null && !mWebViewClients.contains(client)) {
			mWebViewClients.add(client);
		}
	}

	/**
	 * 设置主客户端（替换上一个），它决定链接是否由本 WebView 打开；追加的客户端仍然有效。
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		// The installed DispatchClient reads mMainClient on every callback, so swapping or
		// clearing it takes effect from the next event.
		mMainClient = client;
	}

	@Override
	public WebViewClient getWebViewClient() {
		// Returns the stored main client, not the DispatchClient actually registered with WebView;
		// null when none was set.
		return mMainClient;
	}

	private class DispatchClient extends WebViewClient {

		/**
		 * Both overloads are forwarded, so the main client's override applies whichever one the
		 * system calls.
		 */
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 没有主客户端时返回 false，由本 WebView 自己加载链接
			return mMainClient != null && mMainClient.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return mMainClient != null && mMainClient.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// A null response tells WebView to load the request normally.
			return mMainClient != null ? mMainClient.shouldInterceptRequest(view, request) : null;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书错误由主客户端决定；没有主客户端时按系统默认取消加载
			if (mMainClient != null) {
				mMainClient.onReceivedSslError(view, handler, error);
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The main client is called first, then the added clients in the order they were
			// added.
			if (mMainClient != null) {
				mMainClient.onPageStarted(view, url, favicon);
			}
			for (WebViewClient client : new ArrayList<>(mWebViewClients)) {
				client.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mMainClient != null) {
				mMainClient.onPageFinished(view, url);
			}
			for (WebViewClient client : new ArrayList<>(mWebViewClients)) {
				client.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (mMainClient != null) {
				mMainClient.onReceivedError(view, request, error);
			}
			for (WebViewClient client : new ArrayList<>(mWebViewClients)) {
				client.onReceivedError(view, request, error);
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			if (mMainClient != null) {
				mMainClient.onReceivedHttpError(view, request, errorResponse);
			}
			for (WebViewClient client : new ArrayList<>(mWebViewClients)) {
				client.onReceivedHttpError(view, request, errorResponse);
			}
		}
	}
}
