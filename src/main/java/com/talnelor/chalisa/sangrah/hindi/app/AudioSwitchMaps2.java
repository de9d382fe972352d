/*
 * Fills four static int tables that map the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode to fixed case numbers starting at 1. Because each table is sized by values().length,
 * every constant has a slot. Any slot that is not assigned keeps the default 0.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

final class AudioSwitchMaps2
{
	// Ordinal Lookup Tables For Enum Switches
	static final int[] PLAYBACK_ORDER = new int[PlayOrder.values().length];
	static final int[] PLAYLIST_ERROR;
	static final int[] PLAYER_STATE;
	static final int[] REPEAT_MODE;
	
	// Initializer
	static 
	{
		// A missing constant raises NoSuchFieldError only for its own entry, and the empty catch
		// lets the remaining entries still be assigned.
		try
		{
			PLAYBACK_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYBACK_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		
		PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
		try
		{
			PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
		
		PLAYER_STATE = new int[PlayerState.values().length];
		try
		{
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e)
		{
		}
		
		// For example, RepeatMode.ALL_TRACKS maps to 3 whether its ordinal is 0, 1 or 2, so case
		// numbers do not change if the enum is reordered.
		REPEAT_MODE = new int[RepeatMode.values().length];
		try
		{
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
	}
}
