/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * button index is passed.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class RemoteOkResetListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio58690 audioActivity;

    RemoteOkResetListener(Audio58690 audio)
    {
        audioActivity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audioActivity.showingTrackInfo = false;
    }
}
