/*
 * Process-wide singleton around a cached thread pool. Each execute hands the task to an idle
 * thread or to a new one named gs-pool.
 */
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared worker threads.
 */
public class ThreadPool {
    private static final ThreadPool ins = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gs-pool");
            // Daemon threads do not keep the JVM running on their own.
            t.setDaemon(true);
            return t;
        }
    });

    public static ThreadPool getInstance() {
        return ins;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
