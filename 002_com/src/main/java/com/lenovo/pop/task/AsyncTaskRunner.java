package com.lenovo.pop.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs SDK work off the main thread. */
public final class AsyncTaskRunner {
	private static final AsyncTaskRunner INSTANCE = new AsyncTaskRunner();
	private static ExecutorService defaultExecutor;
	private static ExecutorService networkExecutor;

	private AsyncTaskRunner() {
	}

	public static AsyncTaskRunner getInstance() {
		return INSTANCE;
	}

	public static synchronized void init() {
		if (defaultExecutor == null) {
			defaultExecutor = Executors.newSingleThreadExecutor();
			networkExecutor = Executors.newCachedThreadPool();
		}
	}

	public static void execute(ExecutorType type, Runnable task) {
		init();
		(type == ExecutorType.NETWORK ? networkExecutor : defaultExecutor).execute(task);
	}
}
