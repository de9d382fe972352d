package com.talnelor.chalisa.sangrah.hindi.app;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The Html screens' web-view client: tells the screen when a page starts and stops loading. */
final class HtmlViewClient extends WebViewClient {
	interface LoadingListener {
		void onLoading(boolean loading);
	}

	private final LoadingListener listener;

	HtmlViewClient(final LoadingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// Each started load reports true and each finished one false, so the screen shows progress
		// only between them.
		listener.onLoading(true);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		listener.onLoading(false);
	}
}
