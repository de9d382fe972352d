package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.AsyncTask;

/**
 * The screen's background cache task; Audio58683 only cancels a running one when it stops.
 */
final class CacheTask extends AsyncTask<Void, Void, Void> {
   @Override
   protected final Void doInBackground(Void... params) {
      return null;
   }
}
