/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset with the horizontal position
 * at zero. The offset is read when the runnable runs, not when it is built.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.ScrollView;

final class ScrollToRunnable
  implements Runnable
{
  final Audio58688 activity;
  final ScrollView scrollView;
  
  ScrollToRunnable(Audio58688 audio, ScrollView scrollView)
  {
    this.activity = audio;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
