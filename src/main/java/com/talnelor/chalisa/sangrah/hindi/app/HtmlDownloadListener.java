package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** The Html screens' download listener: hands a file link from a page to an app that can open it. */
final class HtmlDownloadListener implements DownloadListener {
	private final Context context;

	HtmlDownloadListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		// Only the URL is passed on; user agent, disposition, type and length are ignored, and the
		// opening app fetches it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
