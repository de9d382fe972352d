/*
 * Finishes a track-info request on Audio58679 using only the item itself. It closes dialog 3 and
 * clears runningTask and pendingInfoItem. Title and details come from the item, the other fields
 * are blanked, scroll resets to the top, and dialog 2 opens.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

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
      this.audio.runningTask = null;
      this.audio.pendingInfoItem = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDetails();
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
