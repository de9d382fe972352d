package com.talnelor.chalisa.sangrah.hindi.app;

/** State of a playlist file read/write or of a playlist build. */
enum TaskState {
	PENDING, RUNNING, FINISHED, CANCELLED, FAILED
}
