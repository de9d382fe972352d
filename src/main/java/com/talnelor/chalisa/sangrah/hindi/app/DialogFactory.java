package com.talnelor.chalisa.sangrah.hindi.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogFactory {
   static AlertDialog createAboutDialog(Context context) {
      String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
      // The view is inflated with the themed context so the AboutDialog style reaches it. The same
      // context builds the dialog below.
      View view = View.inflate(themedContext, R.layout.about_dialog, null);
      TextView versionView = (TextView)view.findViewById(R.id.app_version);
      // Each view lookup is null-checked. A layout that lacks a view skips that step instead of
      // throwing.
      if(versionView != null) {
         // Html.fromHtml lets the format string carry markup. The developer line also passes a
         // bold-tagged argument.
         versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, readVersionName(context))));
      }

      TextView developerView = (TextView)view.findViewById(R.id.app_developer);
      if(developerView != null) {
         developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>sampledev</b>")));
         developerView.setVisibility(View.VISIBLE);
      }

      TextView buildView = (TextView)view.findViewById(R.id.build_version);
      if(buildView != null) {
         buildView.setText(context.getString(R.string.about_dialog_build_version, "4.5.0/328"));
      }

      TextView copyrightView = (TextView)view.findViewById(R.id.copyright);
      if(copyrightView != null) {
         copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2015"));
      }

      View separator = view.findViewById(R.id.about_separator);
      if(separator != null) {
         separator.setVisibility(View.VISIBLE);
      }

      View aboutAndromo = view.findViewById(R.id.about_andromo);
      if(aboutAndromo != null) {
         aboutAndromo.setVisibility(View.GONE);
      }

      View andromoLogo = view.findViewById(R.id.andromo_logo);
      if(andromoLogo != null) {
         andromoLogo.setVisibility(View.GONE);
      }

      View andromoBanner = view.findViewById(R.id.andromo_banner);
      if(andromoBanner != null) {
         andromoBanner.setVisibility(View.GONE);
      }

      TextView customTextView = (TextView)view.findViewById(R.id.custom_text);
      if(customTextView != null) {
         customTextView.setVisibility(View.GONE);
      }

      AnalyticsConfig.isEnabled();
      View analyticsNotice = view.findViewById(R.id.analytics_notice);
      if(analyticsNotice != null) {
         analyticsNotice.setVisibility(View.GONE);
      }

      // With a null listener, the OK button only dismisses the dialog.
      return (new AlertDialog.Builder(themedContext)).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
   }

   /**
    * Returns the installed package's versionName. If getPackageInfo throws NameNotFoundException,
    * it returns the empty string it started with.
    */
   private static String readVersionName(Context context) {
      String versionName = "";

      try {
         versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
      } catch (PackageManager.NameNotFoundException ignored) {
      }

      return versionName;
   }
}
