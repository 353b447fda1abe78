/*
 * Holds one eagerly created set of background executors shared by the whole process.
 */
package com.beldano.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background threads: a pool for network and disk work and one for timed work.
 */
public class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    /**
     * At most three tasks run at once; further ones wait in the queue until a thread frees up.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    /**
     * A single thread, so timed tasks run one after another and a slow one delays the rest.
     */
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }
}
