/*
 * Tracks the Audio58688 screen's binding to AudioCacheService. On connect it stores the service
 * and selects this screen's cache file; on disconnect it clears the bound flag and the pending
 * request.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
  implements ServiceConnection
{
  final Audio58688 activity;
  
  CacheServiceConnection3(Audio58688 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.cacheServiceBound = true;
    // A per-screen file name keeps these cache records apart from those of Audio58689.
    this.activity.cacheService.switchCache("Audio58688_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheServiceBound = false;
    this.activity.pendingRequest = null;
  }
}
