/*
 * Fills Audio58683's track-info fields when tag info arrives for an item. It closes dialog 3,
 * drops trackInfoTask and trackInfoItem, and opens dialog 2. Artist, album and year come from
 * info, or are blanked when info is null.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class TrackInfoCallback2 implements TrackInfoListener {
   final Audio58683 audio;
   final AudioItem item;

   TrackInfoCallback2(Audio58683 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      this.audio.trackInfoTask = null;
      this.audio.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.audio.trackInfoArtist = info.getArtist();
         this.audio.trackInfoAlbum = info.getAlbum();
         this.audio.trackInfoYear = info.getYear();
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      // The stream summary is always blank on this path.
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDetails();
      this.audio.trackInfoScrollY = 0;
      this.audio.showingTrackInfo = true;
      this.audio.trackInfoItem = null;
      this.audio.showDialog(2);
   }
}
