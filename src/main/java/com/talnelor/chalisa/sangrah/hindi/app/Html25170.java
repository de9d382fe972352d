/*
 * Hosts a WebView that shows bundled asset pages or a start URL taken from a string resource, with
 * the action bar's refresh item doubling as a loading spinner. onCreate sets up the action bar and
 * WebView settings, then picks what to show: a page path from the intent extra (only if
 * isAssetPage accepts it), else saved WebView state, else the default URL. The WebView client's
 * loading callback updates showProgress and swaps the refresh item's view; refreshItem exists only
 * after onCreateOptionsMenu, which re-applies the spinner if loading began earlier. Lifecycle
 * callbacks forward to ActivityLifecycleHelper and pause or resume both the WebView and cookie
 * syncing.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

/**
 * This Activity shows bundled HTML content in a WebView.
 */
public class Html25170 extends SherlockActivity {

    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * rely on onCreate having run.
     */
    WebView webView;

    /**
     * -1 marks the mode as not yet resolved; onCreate fills it from ActivityUtils and onStart
     * hands it to refreshActionBar.
     */
    int actionBarMode = -1;

    /**
     * Static, so one resolver is shared by every instance of this activity.
     */
    private static HomeAsUpResolver dataLoader = new HomeAsUpResolver();
    private int initialIndex = -1;

    /**
     * Stays null until onCreateOptionsMenu runs, so the progress methods do nothing before then.
     */
    private MenuItem refreshItem;

    boolean autoReload = false;
    /**
     * Tracks the last loading state so that a menu built in the middle of a load can show the
     * spinner at once.
     */
    boolean showProgress = false;
    /**
     * Read only once in onCreate, so a change after that has no effect on the current WebView.
     */
    boolean geolocationEnabled = false;
    /**
     * One flag drives four settings: the built-in zoom controls, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * This method will call the provided {@code methodName}
     * method on the webView if it forms part of the
     * WebView class of the version of the Android
     * the application is running on.
     * 
     * @param methodName Method to execute.
     */
    private void invokeWebViewMethod(String methodName) {
        // getMethod looks up a public no-argument method by name, and each of the three caught
        // exceptions is ignored, so a method this WebView lacks is simply skipped.
        if (webView != null) {
            Method method;
            try {
                method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Checks that the page path does not step out of the asset folder.
     *
     * @param page Page path relative to the asset folder.
     * @return true if the path has no parent-folder segments.
     */
    private static boolean isAssetPage(String page) {
        // Decoding first means an encoded "%2E%2E" is checked as "..". For example "/a/%2E%2E/b"
        // becomes "/a/../b", which splits into "", "a", "..", "b" and returns false.
        String path = Uri.decode(page).replace('\\', '/');
        for (String segment : path.split("/")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        // A path with no ".." segment, including the empty string, is accepted.
        return true;
    }

    protected final void showProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @SuppressLint({"Recycle", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html25170);
        if (actionBarMode == -1) {
            // The cast selects the Context overload of getActionBarMode.
            actionBarMode = ActivityUtils.getActionBarMode((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setHomeAsUp(actionBar, false, dataLoader.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyActionBarMode(this, actionBar, actionBarMode);
        }

        // Must run before the CookieSyncManager.getInstance calls in onPause and onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new HtmlChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Use the webview client to capture page loading etc
        webView.setWebViewClient(new HtmlViewClient(loading -> {
            // Sets both flags to the new loading state in one chained assignment.
            autoReload = showProgress = loading;
            if (loading) showProgressIndicator(); else hideProgressIndicator();
        }));
        // Ensure scripts can run
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable HTML5 options
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // setPluginState exists from API level 8, the first level above 7.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Support the zoom controls
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Handle downloads started from the page
        webView.setDownloadListener(new HtmlDownloadListener(this));

        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.talnelor.chalisa.sangrah.hindi.app.NAVIGATION_PAGE");
        }
        // A rejected path becomes null and is then handled like a missing extra.
        if (page != null && !isAssetPage(page)) {
            page = null;
        }
        if (page == null || page.equals("")) {
            // There is no navigation page passed in the intent; check if the activity was launched with some state
            if (savedInstanceState != null) {
                // Restore the state
                webView.restoreState(savedInstanceState);
            } else {
                // Start on the first index page
                String urlText = getString(R.string.Html25170_webview_content);
                webView.loadUrl(urlText);
            }
        } else {
            // This activity was launched with a page parameter so load it from the assets
            String urlText = "file:///android_asset/Html25170" + page;
            webView.loadUrl(urlText);
        }
        
        ActivityLifecycleHelper.onActivityCreate(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE);
        AnalyticsHelper.init(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        // Dialog id 0 is the about dialog; any other id falls through to the default.
        case 0:
            return DialogFactory.createAboutDialog(this);
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);

        // Captured so that the loading callback can swap the view of this item later.
        refreshItem = menu.findItem(R.id.refresh);
        if (showProgress) {
            showProgressIndicator();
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
        // Back first walks the WebView history and only reaches the activity's own handling once
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Returns true even when there is no WebView, so the refresh item is always treated as
        // handled.
        case R.id.refresh:
            if (webView != null) {
                webView.reload();
            }
            return true;
        }

        if (ActivityUtils.handleOptionsItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Runs after super.onPause, and onResume makes the same calls in reverse order, resuming
        // the WebView and cookie syncing before the helper.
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
        // The saved state is read back in onCreate only when no valid page extra arrives.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), actionBarMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
    }

}
