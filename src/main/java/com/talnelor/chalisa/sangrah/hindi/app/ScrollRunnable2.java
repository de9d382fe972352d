/*
 * Scrolls the given ScrollView to Audio58679's saved trackInfoScrollY, with x fixed at 0. As a
 * Runnable it can be posted to run later.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Audio58679 audio;
   final ScrollView scrollView;

   ScrollRunnable2(Audio58679 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
