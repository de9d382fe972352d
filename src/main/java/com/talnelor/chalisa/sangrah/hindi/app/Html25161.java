/*
 * Shows one page in a WebView. onCreate sets up the action bar, configures the WebView and chooses
 * which page to load. The lifecycle callbacks pass each stage to ActivityLifecycleHelper, and they
 * also pause and resume the WebView and cookie syncing. HtmlViewClient reports each change in
 * loading state, which is stored in progressVisible and shown as a spinner on the refresh menu
 * item. That item exists only after onCreateOptionsMenu has run, so the loading state is kept in a
 * field and reapplied there. The back key steps through the WebView history before it leaves the
 * screen.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html25161 extends com.actionbarsherlock.app.SherlockActivity {
	WebView webView;
	private MenuItem refreshItem;
	private static HomeAsUpResolver listHelper = new HomeAsUpResolver();
	/**
	 * The value -1 means the mode has not been looked up yet; onCreate fills it from ActivityUtils
	 * and onStart reuses it.
	 */
	int actionBarMode = -1;

	/**
	 * Calls a public no-argument WebView method by name through reflection, so a method that the
	 * running WebView lacks is skipped instead of failing. The reflection exceptions are caught
	 * and dropped, and nothing runs while webView is still null.
	 */
	private void invokeWebViewMethod(String methodName) {

		if (null != webView) {

			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method.
			} catch (IllegalAccessException e) {
				// not allowed...
			} catch (InvocationTargetException e) {
				// internal error.
			}
		}
	}

	private int counter = -1;
	boolean flag = false;
	/**
	 * Holds the latest loading state from HtmlViewClient, so that onCreateOptionsMenu can put the
	 * spinner back.
	 */
	boolean progressVisible = false;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Does nothing until onCreateOptionsMenu has stored refreshItem.
	 */
	protected final void showProgress() {
		if (null != refreshItem) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (null != refreshItem) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html25161);

		// The mode is looked up only while the field still holds its -1 sentinel.
		if (-1 == actionBarMode) {
			actionBarMode = ActivityUtils.getActionBarMode(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (null != actionBar) {
			ActivityUtils.setHomeAsUp(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyActionBarMode(this, actionBar, actionBarMode);
		}

		// Must run before the CookieSyncManager.getInstance calls in onPause and onResume, which
		// fail if no instance has been created.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);		
		webView.setWebChromeClient(new HtmlChromeClient());
		if(geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
		// Each change in loading state updates both flags and shows or hides the spinner on the
		// refresh item.
		webView.setWebViewClient(new HtmlViewClient(loading -> {
			flag = progressVisible = loading;
			if (loading) showProgress(); else hideProgress();
		}));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// setPluginState exists only from API level 8 onwards, hence the guard.
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives zoom controls, zoom support, overview mode and wide viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new HtmlDownloadListener(this));

		String pageAssetFilename = "";
		// If any Intent parameters, use them to determine which page to show

		Intent intent = getIntent();

		if (null != intent) {
			pageAssetFilename = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE");
		}

		if (null != pageAssetFilename && !pageAssetFilename.equals("")) {
			String url = "file:///android_asset/" + "Html25161" + pageAssetFilename;
			webView.loadUrl(url);

		} else {

			// State is restored only when there is no page extra; a fresh start with neither loads
			// the default URL from resources.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html25161_webview_content));
			}
		}

		ActivityLifecycleHelper.onActivityCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
		AnalyticsHelper.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 0 builds the about dialog; any other id goes to the superclass.
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);

		// Set after both menus are inflated. If a load is already running, the spinner is applied
		// now, because showProgress did nothing before the item existed.
		refreshItem = menu.findItem(R.id.refresh);

		if (progressVisible) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back moves through the WebView history first; only when there is no page to go back to
		// does the key reach the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			if (null != webView) {
				webView.reload();
			}

			// Reported as handled even when webView is null.
			handled = true;
			break;
		default:
			// Items that ActivityUtils does not handle fall back to the superclass.
			handled = ActivityUtils.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// The helper runs before super.onPause here, whereas onResume calls it last, after the
		// WebView and cookie sync have restarted.
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		// Reapplies the action bar mode cached in onCreate.
		ActivityUtils.refreshActionBar(getSupportActionBar(), actionBarMode);
	}

	@Override
	protected void onStop() {

		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}

}
