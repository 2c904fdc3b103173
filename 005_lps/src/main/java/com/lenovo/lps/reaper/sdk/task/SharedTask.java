package com.lenovo.lps.reaper.sdk.task;

/**
 * The task TaskFactory.getSharedTask hands out; no part gives it work.
 */
final class SharedTask implements Runnable {

	@Override
	public void run() {
	}
}
