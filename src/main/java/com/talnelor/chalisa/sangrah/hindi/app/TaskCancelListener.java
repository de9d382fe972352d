/*
 * Cancels the Audio58688 pending track-info task when its dialog is cancelled, interrupting it if
 * it is running. It also clears the pending task and item and removes dialog 3. Nothing happens
 * when no task is pending.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.DialogInterface;

final class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio58688 activity;
  
  TaskCancelListener(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.pendingTask != null)
    {
      this.activity.pendingTask.cancel(true);
      this.activity.pendingTask = null;
      this.activity.pendingItem = null;
      this.activity.removeDialog(3);
    }
  }
}
