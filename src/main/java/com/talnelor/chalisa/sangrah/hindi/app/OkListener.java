package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog clears the showing flag.
 */
final class OkListener implements DialogInterface.OnClickListener
{
    final Audio58687 activity;

    OkListener(Audio58687 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The button closes the dialog itself; only the flag needs clearing here.
        this.activity.showingTrackInfo = false;
    }
}
