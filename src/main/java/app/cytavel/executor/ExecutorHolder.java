/*
 * Lazily builds one thread pool and returns the same instance to every caller. The first call
 * creates it under a class lock with double-checked locking, and the volatile field lets later
 * calls read it without locking. getExecutor is only an alias of getExecutorService.
 */
package app.cytavel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background pool that start-up tasks and other background work run on, created on first use
 * and sized by the CPU count.
 */
public final class ExecutorHolder {
    private static volatile ExecutorService executorService;

    private ExecutorHolder() {
    }

    public static ExecutorService getExecutorService() {
        if (executorService == null) {
            synchronized (ExecutorHolder.class) {
                if (executorService == null) {
                    // Clamps the CPU count to between 2 and 4 threads: 8 cores give 4 threads, and
                    // 1 core gives 2.
                    int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
                    final AtomicInteger count = new AtomicInteger();
                    // Core and maximum size are equal and the queue is unbounded, so extra tasks
                    // wait in the queue instead of adding threads.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable runnable) {
                                    return new Thread(runnable, "startup-" + count.incrementAndGet());
                                }
                            });
                    // Idle threads, core ones included, end after 30 seconds. The counter keeps
                    // rising, so replacement threads get higher numbers.
                    pool.allowCoreThreadTimeOut(true);
                    executorService = pool;
                }
            }
        }
        return executorService;
    }

    public static ExecutorService getExecutor() {
        return getExecutorService();
    }
}
