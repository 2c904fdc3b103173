/*
 * Holds one process-wide set of four fixed-size executors, chosen by a mode number from 0 to 3.
 * Each executor has its own bounded queue, so a burst of work in one does not delay the others.
 */
package com.lenovo.lps.reaper.sdk.dispatch;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public final class TaskHandler {
    /**
     * Two threads and a queue of 1000. Because core size equals max size, the keep-alive of 0 has
     * no effect, since core threads are not timed out by default.
     */
    private final ThreadPoolExecutor eventPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));
    private final ThreadPoolExecutor reportPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));
    /**
     * A single thread, so tasks in this pool run one at a time in submit order.
     */
    private final ThreadPoolExecutor commandPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));
    private final ThreadPoolExecutor backgroundPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));

    private static TaskHandler instance = new TaskHandler();

    public static TaskHandler getInstance() {
        return instance;
    }

    public void submit(int mode, Runnable task) {
        try {
            // Any mode outside 0 to 3 drops the task without a log entry.
            switch (mode) {
                case 0:
                    eventPool.submit(task);
                    break;
                case 1:
                    reportPool.submit(task);
                    break;
                case 2:
                    commandPool.submit(task);
                    break;
                case 3:
                    backgroundPool.submit(task);
                    break;
                default:
                    break;
            }
        } catch (RejectedExecutionException e) {
            Logger2.error("TaskHandler", "Too Many Task At a Time. Please Wait...");
        } catch (Exception e) {
            Logger2.exception("TaskHandler", e.getMessage(), e);
        }
    }
}
