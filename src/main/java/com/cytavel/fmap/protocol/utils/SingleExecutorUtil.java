/*
 * Lazily created singleton handing out one shared single-thread executor, so tasks submitted
 * through it run one at a time in submission order; both objects are built after a null check
 * under the class lock.
 */
package com.cytavel.fmap.protocol.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 1、创建一个核心线程，队列型线程池
 * 2、单例(双重检查加锁)
 */
public class SingleExecutorUtil {

    private static SingleExecutorUtil mInstance;

    private ExecutorService singleThreadExecutor;

    private SingleExecutorUtil() {
    }

    public static SingleExecutorUtil getInstance() {
        if (mInstance == null) {
            synchronized (SingleExecutorUtil.class) {
                if (mInstance == null) {
                    mInstance = new SingleExecutorUtil();
                }
            }
        }
        return mInstance;
    }

    public ExecutorService getSingle() {
        if (singleThreadExecutor == null) {
            // Shares the class lock with getInstance, so the two lazy creations never run at the
            // same time.
            synchronized (SingleExecutorUtil.class) {
                if(singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singleThreadExecutor;
    }
}
