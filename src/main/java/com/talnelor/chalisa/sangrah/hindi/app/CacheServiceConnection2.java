/*
 * Tracks the cache service for Audio58683. On connect it stores the service, sets
 * cacheServiceBound and switches the service to this screen's cache file. On disconnect it clears
 * both fields.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
   final Audio58683 audio;

   CacheServiceConnection2(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      this.audio.audioCacheService.switchCache("Audio58683_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.cacheServiceBound = false;
      this.audio.audioCacheService = null;
   }
}
