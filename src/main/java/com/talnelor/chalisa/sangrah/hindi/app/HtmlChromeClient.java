package com.talnelor.chalisa.sangrah.hindi.app;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/** The Html screens' chrome client: grants location to pages of a screen that enables geolocation. */
final class HtmlChromeClient extends WebChromeClient {
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// Grants every origin without a prompt; false means the grant is not remembered.
		callback.invoke(origin, true, false);
	}
}
