/*
 * Cancelling the dialog stops the activity's running load task, clears the load task and the
 * pending track-info item, and removes dialog 3.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class CancelTaskOnDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio58689 audioActivity;

    CancelTaskOnDismissListener(Audio58689 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // The task is cancelled before its reference is cleared, so the running instance is still
        // reachable. With no load task, nothing is cleared and dialog 3 is not removed here.
        if (audioActivity.loadTask != null)
        {
            audioActivity.loadTask.cancel(true);
            Audio58689.clearLoadTask(audioActivity);
            Audio58689.clearPendingTrackInfoItem(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
