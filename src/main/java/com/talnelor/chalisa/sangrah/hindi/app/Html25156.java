/*
 * An Android activity that shows bundled or remote HTML in a WebView, with an action bar and an
 * options menu. onCreate sets up the action bar and WebView settings, then chooses what to load:
 * an asset page named by an intent extra, else the saved WebView state, else a URL from a string
 * resource. The WebView client's loading callback stores its state in progressVisible and swaps
 * the refresh item for a spinner. onCreateOptionsMenu reapplies that state, since the menu can be
 * built after loading starts. Lifecycle callbacks forward to ActivityLifecycleHelper and pause or
 * resume the WebView and cookie syncing, and the back key steps through WebView history first.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.annotation.TargetApi;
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

public class Html25156 extends SherlockActivity  {
	

	/**
	 * A value of -1 means no mode has been chosen yet; onCreate fills it only while it is still
	 * -1, and onStart reuses it to refresh the action bar.
	 */
	int colorTheme = -1;
	
	
	private static HomeAsUpResolver loader = new HomeAsUpResolver();
	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the menu exists; showProgress and
	 * hideProgress check for that.
	 */
	private MenuItem refreshItem;
    

	private int spareValue = -1; 
	
	boolean unusedFlag = false; 
	
	/**
	 * Remembers the loading state so a menu created mid-load can still show the spinner.
	 */
	boolean progressVisible = false; 

	// Calls a no-argument WebView method by name, ignoring any failure
	private void invokeWebViewMethod(String toCall) {
		// webView is null until onCreate assigns it.
		if (webView == null) { 
			return;
		}
		 
		try {
			// Looking the method up by name through reflection means a missing method, or an
			// exception thrown inside it, is swallowed instead of crashing the activity.
			Method tmpMethod = WebView.class.getMethod(toCall);
			tmpMethod.invoke(webView);
		} catch (NoSuchMethodException nsme) {
			 
		} catch (IllegalAccessException iae) { 
		} catch (InvocationTargetException ite) { 
		}
	}

	
	protected final void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
    
	
    protected final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }
     
	@Override
	public void onBackPressed() {
		// The helper runs before the default handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	WebView webView;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
 
	@SuppressWarnings("deprecation")  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
				 
		setContentView(R.layout.html25156);				
 
		if ( colorTheme == -1 ) { 
			colorTheme = ActivityUtils.getActionBarMode(this);
		}
 
		ActionBar ab = getSupportActionBar();
		if (ab != null) { 
			ActivityUtils.setHomeAsUp(ab, false, loader.shouldUseHomeAsUp(this,"list"));
			ActivityUtils.applyActionBarMode(this, ab, colorTheme);
		}
		
		// The manager must be created here because onPause and onResume call getInstance on it.
		CookieSyncManager.createInstance(this);
		  
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new HtmlChromeClient());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new HtmlViewClient(loading -> {
			// A true value shows the spinner in place of the refresh item, and false restores the
			// item.
			unusedFlag = progressVisible = loading;
			if (loading) showProgress(); else hideProgress();
		}));
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is derived from the package name, e.g.
		// "/data/data/<package>/databases/".
		webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");			
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// All four zoom and viewport settings follow the single zoomEnabled flag.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new HtmlDownloadListener(this));

		String contentPage = "";
		
		Intent launchingIntent = getIntent();
		if (launchingIntent != null) { 
			contentPage = launchingIntent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE");
		}
		
		if ((contentPage != null) && (!contentPage.equals(""))) {
			String toLoadURL = "file:///android_asset/Html25156" + contentPage;
			webView.loadUrl(toLoadURL);			
		} else if ( savedInstanceState != null ) { 
			webView.restoreState(savedInstanceState);
		}  else {

			// Used only on a fresh launch when no page extra was given.
			webView.loadUrl(getString(R.string.Html25156_webview_content));
		}
		
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.contentLayout);	
		ActivityLifecycleHelper.onActivityCreate(this, rootLayout, AdPosition.NONE);
		
		AnalyticsHelper.init(this);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; 

		switch (id) {
		
		// Dialog id 0 is the About dialog; other ids fall through to the default handling.
		case 0: 		
			dialog = DialogFactory.createAboutDialog(Html25156.this);			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Looked up after both menus are inflated so the refresh item is found.
        refreshItem = menu.findItem(R.id.refresh);
        
        if (progressVisible) showProgress();
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);		
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Returning true consumes the key, so the default back handling, and onBackPressed, run
    	// only when the WebView has no history left.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
    	       webView.goBack();
    	       return true;
    	    }
    	
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 
		// Refresh, and any item ActivityUtils handles, count as handled; anything else defers to
		// the superclass result.
		boolean handled = true;
		
		switch (item.getItemId()) {
		
		case R.id.refresh:
			if (webView != null) webView.reload();
			break;
			
		default:
			if (ActivityUtils.handleOptionsItem(this, item)) { 
				
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		 
		return handled;
	}
	
	@TargetApi(3)
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		invokeWebViewMethod("onPause");
		 
		// Stops cookie syncing while paused; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@TargetApi(3)
	@Override	
	protected void onResume() {	
		super.onResume();		
		invokeWebViewMethod("onResume");				
		
		CookieSyncManager.getInstance().startSync();
		
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {  
		// The saved history is what onCreate restores when it is relaunched without a page extra.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {		
		 
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);

		ActivityUtils.refreshActionBar(getSupportActionBar(), colorTheme);
	}	
	
	@Override
	protected void onStop () {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}
	
}
