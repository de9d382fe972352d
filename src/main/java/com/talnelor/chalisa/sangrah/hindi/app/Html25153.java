/*
 * Shows one HTML page in a WebView, choosing the source in order: an asset path built from an
 * intent extra, then saved WebView state, then a URL from a string resource. HtmlViewClient
 * reports load start and end through a callback. The callback toggles a spinner on the refresh
 * menu item and records the state so a menu created later shows it as well. The back key steps
 * back through the WebView history before normal back handling runs. Lifecycle callbacks go to
 * ActivityLifecycleHelper, and the WebView and cookie sync are paused and resumed alongside it.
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

public class Html25153 extends SherlockActivity {

	
	WebView webView;
		
	/**
	 * Static: one resolver shared by all instances of this activity.
	 */
	private static HomeAsUpResolver resourceHelper = new HomeAsUpResolver();
	
	/**
	 * The -1 sentinel marks an unresolved mode; onCreate sets it once and onStart reads it.
	 */
	int navMode = -1;
	private int pendingIndex = -1;
	private MenuItem refreshItem;
	boolean hasPendingLoad = false;
	/**
	 * Carries the loading state into onCreateOptionsMenu, since a load may begin before
	 * refreshItem exists.
	 */
	boolean showProgressOnMenu = false;
	boolean geolocationEnabled = false;
	/**
	 * Controls built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	
	
    // Calls a no-argument WebView method by name, ignoring any failure.
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method pause = WebView.class.getMethod(name);
                pause.invoke(webView);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
    }
	
	 protected final void showProgress()
	 	{
	        // Null until the options menu is created, in which case the call has no effect.
	        if (refreshItem != null) {
	            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        }
	    }
		
		protected final void hideProgress()
		{
		 if (refreshItem != null) {
	            refreshItem.setActionView(null);
	        }
		}
			
		@Override
	public void onBackPressed()
		{
	    
		// Called before super, because the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
		}
	        
@Override
public void onCreate(Bundle savedInstanceState) 
	{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.html25153);
	
	

        
	if(navMode == -1)
		{
		navMode = ActivityUtils.getActionBarMode(this);
	    }
	
	
	ActionBar actionBar = getSupportActionBar();
	
	if (actionBar != null)
		{
		ActivityUtils.setHomeAsUp(actionBar, false, resourceHelper.shouldUseHomeAsUp(this, "list"));
		ActivityUtils.applyActionBarMode(this, actionBar, navMode);
		}
	
	// Required before CookieSyncManager.getInstance in onPause and onResume, which throws
	// IllegalStateException without it.
	CookieSyncManager.createInstance(this);
	webView = (WebView) findViewById(R.id.webView1);
	webView.setWebChromeClient(new HtmlChromeClient());
	if (geolocationEnabled)
		{
		webView.getSettings().setGeolocationEnabled(true);
		}
	
	// Sets both flags to the reported value: true shows the spinner, false removes the action
	// view.
	webView.setWebViewClient(new HtmlViewClient(loading -> {
		hasPendingLoad = showProgressOnMenu = loading;
		if (loading) showProgress(); else hideProgress();
	}));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Gives /data/data/<package name>/databases/ for this app.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    
    // setPluginState is available from API 8, which is the first value above 7.
    if (Build.VERSION.SDK_INT > 7)
	    {
    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    webView.setDownloadListener(new HtmlDownloadListener(this));
    
    	
	String pageToLoad = "";
	Intent launchIntent = getIntent();
    if (launchIntent != null)
    	{
    	pageToLoad = launchIntent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE");
    	}
    // A missing extra yields null from getStringExtra; null and "" both fall through to the other
    // sources.
    if ((pageToLoad != null) && !(pageToLoad.equals("")))
	    {   
	    String url = "file:///android_asset/Html25153" + pageToLoad;
	    webView.loadUrl(url);
	    }
    else if (savedInstanceState != null)
	    {
    	// Used only without a page extra; an extra overrides any saved state.
    	webView.restoreState(savedInstanceState);	
	    }
	else
		{
		// Default page for a fresh start with no extra and no saved state.
		webView.loadUrl(getString(R.string.Html25153_webview_content));
		}
	
	
	ActivityLifecycleHelper.onActivityCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
			
	AnalyticsHelper.init(this);
	
	}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
    
    
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.webview_options_menu, menu);
	inflater.inflate(R.menu.default_options_menu, menu);
	// Read by showProgress and hideProgress; remains null if no inflated menu defines the refresh
	// id.
	refreshItem = menu.findItem(R.id.refresh);
	
	// Restores the spinner for a load that started before this menu was built.
	if (showProgressOnMenu)
	{
	    this.showProgress();
	}
	
	
	
	return super.onCreateOptionsMenu(menu);
	}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    
    // Becomes false only when neither ActivityUtils nor the superclass handles the item.
    boolean retval = true;
    
    switch (item.getItemId())
        {
        
        case R.id.refresh: 
            if (webView != null) {
                webView.reload();   
            }
        break;
        
        default:
        
        if (!ActivityUtils.handleOptionsItem(this, item))
            {
            if (!super.onOptionsItemSelected(item))
                retval = false;
            }
        
        
        break;
        }
    
    return retval;
    }


@Override
protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retval = false;
    // Back is consumed only while the WebView can go back; otherwise the superclass handles the
    // key.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
        webView.goBack();
        retval = true;
        }
    else
        retval = super.onKeyDown(keyCode, event);
    
    return retval;
    }

@Override
 protected void onPause() {
   
	ActivityLifecycleHelper.onPause(this);
	super.onPause();
   
	// Pauses the WebView after the helper and super; cookie sync then stops until onResume.
	callWebViewMethod("onPause");
	 
    CookieSyncManager.getInstance().stopSync();
    }

@Override
protected Dialog onCreateDialog(int id) 
 {
 Dialog dialog;
 switch(id) 
	{
	 
	// Id 0 creates the about dialog; every other id goes to the superclass.
	case 0:
		 dialog = DialogFactory.createAboutDialog(this);
		 break;
        
	default:
		dialog = super.onCreateDialog(id);
		break;
 };
 return dialog;
 }
 
@Override
protected void onPrepareDialog(int id, Dialog dialog) 
 {
 switch(id) 
	 {
	 

	 default:
		 super.onPrepareDialog(id, dialog);
	 break;
	 }
 }

@Override
 protected void onResume() {
	
	super.onResume();
	
	// The reverse of onPause: the WebView and cookie sync resume first, then the helper is
	// notified.
	callWebViewMethod("onResume");
	
	CookieSyncManager.getInstance().startSync();
    
	ActivityLifecycleHelper.onResume(this);
    }


@Override
protected void onSaveInstanceState(Bundle outState) {
	// Saves only the WebView's state; onCreate restores it only when no page extra is present.
	webView.saveState(outState);
     
    }
    
    
 @Override
protected void onStart() {
    
	super.onStart();
	
	ActivityLifecycleHelper.onStart(this);
	
	ActionBar actionBar = getSupportActionBar();
	
	// navMode was set in onCreate, which always runs before onStart.
	ActivityUtils.refreshActionBar(actionBar, navMode);
	
   
	}
        
    @Override
    protected void onStop() {
    
    super.onStop();
    
    ActivityLifecycleHelper.onStop(this);
    
    }    
	
}
