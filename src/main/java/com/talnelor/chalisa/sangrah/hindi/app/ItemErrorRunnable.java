package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Shows the info dialog with only the title and description when the lookup fails.
 */
final class ItemErrorRunnable implements Runnable {
   final Audio58683 audio;
   final AudioItem item;

   ItemErrorRunnable(Audio58683 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Audio58683.resetTrackInfo(this.audio);
      // Progress state is cleared before the fields are refilled.
      Audio58683.clearProgressState(this.audio);
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      Audio58683.prepareTrackInfo(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
