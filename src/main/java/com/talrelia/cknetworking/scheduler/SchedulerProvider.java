/*
 * Lazily created singleton around a two-thread scheduled pool; all users share the same pool.
 */
package com.talrelia.cknetworking.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The one timer thread pool of the long connection (request watchdogs).
 */
public final class SchedulerProvider {

    /**
     * Only two threads, so long-running tasks here delay the other scheduled ones.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private SchedulerProvider() {
    }

    public static SchedulerProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    private static final class InstanceHolder {
        static final SchedulerProvider INSTANCE = new SchedulerProvider();
    }
}
