package com.talnelor.chalisa.sangrah.hindi.app;

/** What the player does at the end of a track or of the playlist. */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
