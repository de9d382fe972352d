/*
 * Toggles the activity's current-time view between visible and invisible, and the shared
 * blinkVisible flag decides which state the next run applies.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.view.View;

final class BlinkIndicatorRunnable
    implements Runnable
{

    final Audio58690 audioActivity;

    BlinkIndicatorRunnable(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void run()
    {
        // Starts false so a visible pass flips the flag to hidden. For example, true shows the
        // view and stores false, then false hides it and stores true. With a null view nothing
        // changes, not even the flag.
        boolean nextVisible = false;
        if (audioActivity.currentTimeView != null)
        {
            if (audioActivity.blinkVisible)
            {
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!audioActivity.blinkVisible)
            {
                nextVisible = true;
            }
            audioActivity.blinkVisible = nextVisible;
        }
    }
}
