/*
 * Routes runnables to one of four fixed thread pools, chosen by an integer selector, through a
 * single process-wide instance. The domestic and overseas pools have two threads each, while the
 * report and transfer pools have one, so their tasks run one at a time in submission order. Each
 * pool queues at most 1000 waiting tasks.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.util.Logger2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 管理事件发送所采用的线程池
 */
public final class TaskHandler {

    public final static int DOMESTIC_TASK = 0;

    public final static int OVERSEAS_TASK = 1;

    public final static int REPORT_TASK = 2;

    public final static int TRANSFER_TASK = 3;

    private final ThreadPoolExecutor domesticPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));

    private final ThreadPoolExecutor overseasPool = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));

    private final ThreadPoolExecutor reportPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));

    private final ThreadPoolExecutor transferPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000));


    private static TaskHandler instance = new TaskHandler();

    public static TaskHandler getInstance() {
        return instance;
    }

    /**
     * An unknown selector drops the task without logging. When a queue already holds 1000 waiting
     * tasks the pool rejects the new one, which is logged and lost. Exceptions thrown inside a
     * task stay in the discarded Future and never reach these catches.
     */
    public void submit(int sel, Runnable task) {
        try {
            switch (sel) {
                case DOMESTIC_TASK:
                    domesticPool.submit(task);
                    break;
                case OVERSEAS_TASK:
                    overseasPool.submit(task);
                    break;
                case REPORT_TASK:
                    reportPool.submit(task);
                    break;

                case TRANSFER_TASK:
                    transferPool.submit(task);
                    break;
                default:
                    break;
            }

        } catch (RejectedExecutionException e) {
            Logger2.error("TaskHandler", "Too Many Task At a Time. Please Wait...");
        } catch (Exception e) {
            Logger2.logException("TaskHandler", e.getMessage(), e);
        }
    }
}
