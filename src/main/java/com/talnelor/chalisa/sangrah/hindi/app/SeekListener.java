/*
 * Handles drags on Audio58679's seek bar. The service seeks only if the current playlist is
 * playing, but the time label follows the thumb whenever a service exists. Changes made in code,
 * with fromUser false, are ignored.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio58679 audio;

   SeekListener(Audio58679 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isCurrentPlaylistPlaying()) {
            this.audio.audioService.seekTo(progress);
         }

         this.audio.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
