package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

/**
 * Scrolls the track info view to its saved offset, which is 0 (the top) for a new lookup.
 */
final class ScrollToTopRunnable implements Runnable {
   final Audio58683 audio;
   final ScrollView scrollView;

   ScrollToTopRunnable(Audio58683 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      // trackInfoScrollY is read when this runs, not when it is posted, so a later change still
      // applies.
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
