/*
 * Finishes a track-info request on Audio58683 using only the item itself. It closes dialog 3 and
 * drops trackInfoTask and trackInfoItem. Title and details come from the item, the other fields
 * are blanked, scroll resets to the top, and dialog 2 opens.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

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
      this.audio.trackInfoTask = null;
      this.audio.trackInfoItem = null;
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
