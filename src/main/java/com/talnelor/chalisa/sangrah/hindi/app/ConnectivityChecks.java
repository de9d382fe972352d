package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The device's network and storage state, as the cache service and the list tasks ask for it
 * (DeviceStatus is this class). AudioCacheService gives it the context when it is created.
 */
final class ConnectivityChecks
{
	/**
	 * The application context is held rather than a screen, so it outlives the screens.
	 */
	private static Context context;

	private ConnectivityChecks()
	{
	}

	static void init(Context context)
	{
		// Every network check needs this to have run first; isStorageReady does not use the
		// context.
		ConnectivityChecks.context = context.getApplicationContext();
	}

	private static NetworkInfo activeNetwork()
	{
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** A network is connected. */
	static boolean isConnected()
	{
		NetworkInfo info = activeNetwork();

		return info != null && info.isConnected();
	}

	/** A Wi-Fi or Ethernet network is connected: queued tracks are downloaded only then. */
	static boolean isUnmetered()
	{
		NetworkInfo info = activeNetwork();

		// Mobile data counts as metered, and a network that is still connecting counts as not
		// connected.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	/** The external storage that holds the cached files is mounted. */
	static boolean isStorageReady()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
