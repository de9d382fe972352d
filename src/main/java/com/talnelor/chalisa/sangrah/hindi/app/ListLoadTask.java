package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * A screen's running track-info task (MetadataTask, UrlLoadTask or RemoteInfoTask), kept so that
 * cancelling the progress dialog or leaving the screen can stop it.
 */
interface ListLoadTask {
	/**
	 * Matches AsyncTask.cancel, so an AsyncTask subclass implements this without more code.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
