/*
 * Shows HTML content in a WebView inside an action-bar activity. onCreate sets up the action bar
 * and WebView, then picks one page source: an asset under the Html25147 prefix named by the
 * NAVIGATION_PAGE intent extra, else WebView state saved by onSaveInstanceState, else the URL in a
 * string resource. The WebView client's loading callback sets showProgress and swaps a spinner
 * into the refresh menu item, and onCreateOptionsMenu re-applies it if loading began before the
 * menu existed. Lifecycle callbacks forward to ActivityLifecycleHelper and pause or resume the
 * WebView and cookie syncing together.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html25147 extends SherlockActivity {
	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
	private MenuItem refreshItem;
	/**
	 * -1 marks the mode as unset; onCreate fetches it only then, and onStart reuses the stored
	 * value.
	 */
	int themeIndex = -1;
	private int selectedIndex = -1;
	WebView webView;
	boolean isLoading = false;
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Calls a public no-argument WebView method by name through reflection; a null WebView, or a
	 * method that is missing, inaccessible or throws, leaves this a no-op, so callers need no
	 * API-level check.
	 */
	private void invokeWebViewMethod(final String methodName) {
		if (webView != null) {
			try {
				final Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);

			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				// Method not available; ignore.
			}
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu stores refreshItem; the showProgress flag covers that
	 * gap.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html25147);
		
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getActionBarMode(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setHomeAsUp(actionBar, false, homeAsUpResolver
					.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyActionBarMode(this, actionBar,
					themeIndex);
		}
		// The CookieSyncManager.getInstance calls in onPause and onResume need this instance
		// created first.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new HtmlChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Both fields take the loading flag, so a load that starts before the menu is built leaves
		// showProgress true for onCreateOptionsMenu to act on.
		webView.setWebViewClient(new HtmlViewClient(loading -> {
			isLoading = showProgress = loading;
			if (loading) showRefreshProgress(); else hideRefreshProgress();
		}));
		webView.getSettings()
		.setJavaScriptEnabled(true);
		webView.getSettings()
		.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings()
		.setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		// setPluginState is only available from API level 8, hence the check for above 7.
		if(Build.VERSION.SDK_INT > 7) {
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} 
		// These four zoom and viewport settings all follow zoomEnabled, which is true here.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new HtmlDownloadListener(this));

		String pageToLoad = "";
		final Intent intent = getIntent();
		if (intent != null) {
			pageToLoad = intent
					.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE");
		}
		if (pageToLoad != null && !pageToLoad.equals("")) {
			final String uriToLoad = "file:///android_asset/" + "Html25147"
					+ pageToLoad;
			webView.loadUrl(uriToLoad);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html25147_webview_content));
		}
		ActivityLifecycleHelper.onActivityCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout),
				AdPosition.NONE);

		AnalyticsHelper.init(this);

	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Only id 0 yields the about dialog; any other id goes to the superclass.
		switch (id) {
		case 0:
			return DialogFactory.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}	

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// findItem searches the whole menu, so the refresh item is found whichever of the two
		// inflated resources holds it.
		refreshItem = menu.findItem(R.id.refresh);
		if (showProgress) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history,
		// bubble up to the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Refresh is handled here and returns true; any other item goes to ActivityUtils first and
		// reaches the superclass only if ActivityUtils declines it.
		boolean triggerDefaultSuper = false;
		boolean handledItemSelected = true;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.refresh:
			refreshCurrentPage();
			break;
		default:
			triggerDefaultSuper = true;
			break;
		}
		if (triggerDefaultSuper) {
			if (ActivityUtils.handleOptionsItem(this, item)) {
				handledItemSelected = true;
			} else {
				handledItemSelected = super.onOptionsItemSelected(item);
			}
		}
		return handledItemSelected;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The WebView pause and cookie sync stop come after the superclass call; onResume undoes
		// them in reverse order.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}	

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityLifecycleHelper.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only the WebView's state goes into the bundle; onCreate reads it back when no page extra
		// is present.
		webView.saveState(outState);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		// Re-applies the stored themeIndex each time the activity becomes visible.
		ActivityUtils.refreshActionBar(getSupportActionBar(),
				themeIndex);
	}	

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}	

	private void refreshCurrentPage() {
		// Guards against a call before onCreate has assigned the WebView.
		if (webView != null) {
			webView.reload();
		}
	}	

}
