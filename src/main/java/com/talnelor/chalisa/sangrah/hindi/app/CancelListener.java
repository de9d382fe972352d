package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears the showing flag, as OK does.
 */
final class CancelListener implements DialogInterface.OnCancelListener
{
    final Audio58687 activity;

    CancelListener(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Back or a tap outside cancels the dialog without OK, which would otherwise leave the
        // flag set.
        this.activity.showingTrackInfo = false;
    }
}
