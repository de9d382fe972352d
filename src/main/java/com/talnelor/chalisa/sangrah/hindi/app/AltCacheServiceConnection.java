/*
 * Tracks the Audio58689 screen's binding to AudioCacheService. On connect it stores the service,
 * sets the bound flag and selects this screen's cache file; on disconnect it clears the flag and
 * any pending request.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
  implements ServiceConnection
{
  final Audio58689 activity;
  
  AltCacheServiceConnection(Audio58689 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.cacheServiceBound = true;
    // The file name is specific to this screen, so its cache records stay apart from those of
    // Audio58688.
    this.activity.audioCacheService.switchCache("Audio58689_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheServiceBound = false;
    Audio58689.clearPendingRequest(this.activity);
  }
}
