package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * Shows the info dialog with only the title and description when no track details are available.
 */
final class DownloadErrorRunnable implements Runnable {
   final Audio58679 audio;
   final AudioItem item;

   DownloadErrorRunnable(Audio58679 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Audio58679.resetTrackInfo(this.audio);
      // Progress state is cleared before the fields are set, unlike the success callback, which
      // clears it just before showing.
      Audio58679.clearProgressState(this.audio);
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      Audio58679.prepareTrackInfo(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
