/*
 * Keeps one cached thread pool per ExecutorType, created on first use; execute picks the pool by
 * type.
 */
package com.lenovo.pop.http;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one thread pool per executor type.
 */
public final class AsyncTaskRunner {
	private static final AsyncTaskRunner INSTANCE = new AsyncTaskRunner();
	private static Map<ExecutorType, ExecutorService> executors;

	public static AsyncTaskRunner getInstance() {
		return INSTANCE;
	}

	public static synchronized void init() {
		// Only the first call builds the pools; later calls, including those from execute, change
		// nothing.
		if (executors == null) {
			executors = new EnumMap<ExecutorType, ExecutorService>(ExecutorType.class);
			for (ExecutorType type : ExecutorType.values()) {
				executors.put(type, Executors.newCachedThreadPool());
			}
		}
	}

	public static void execute(ExecutorType type, Runnable task) {
		init();
		executors.get(type).execute(task);
	}
}
