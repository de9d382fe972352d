/*
 * Cancelling the dialog stops the activity's track-info loader, clears the loader and the pending
 * item, and removes dialog 3.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class RemoteCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio58690 audioActivity;

    RemoteCancelTaskListener(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Without a loader nothing is cleared, and dialog 3 is not removed here.
        if (audioActivity.trackInfoLoader != null)
        {
            audioActivity.trackInfoLoader.cancel(true);
            audioActivity.trackInfoItem = null;
            audioActivity.trackInfoLoader = null;
            audioActivity.removeDialog(3);
        }
    }
}
