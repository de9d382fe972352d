package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.Handler;

/**
 * Runs a task every half second on the main thread between start and stop; the Audio screens blink
 * the current-time label with it while the player is paused.
 */
final class ProgressTimer {
	/**
	 * The Handler binds to the looper of the thread that constructs it, so construct on the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable task;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, 500);
		}
	};

	ProgressTimer(Runnable task) {
		this.task = task;
	}

	void start() {
		// Removing first keeps repeated starts from running two chains of ticks at once.
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	void stop() {
		handler.removeCallbacks(tick);
	}
}
