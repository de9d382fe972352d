package com.talnelor.chalisa.sangrah.hindi.app;

import android.widget.SeekBar;

/**
 * A drag of the seek bar by the user seeks the service and moves the current-time label.
 */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
   final Audio58683 audio;

   SeekListener2(Audio58683 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // setProgress from code arrives with fromUser false, so position updates from the player
      // never seek back into it.
      if(fromUser && this.audio.audioService != null) {
         // When another playlist is playing, only the label moves.
         if(this.audio.isPlayingCurrentPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         this.audio.setCurrentTimeText(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
