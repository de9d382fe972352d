/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class DismissResetListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio58689 audioActivity;

    DismissResetListener(Audio58689 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audioActivity.showingTrackInfo = false;
    }
}
