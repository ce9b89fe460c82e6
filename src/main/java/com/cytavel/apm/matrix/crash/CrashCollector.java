package com.cytavel.apm.matrix.crash;

import com.cytavel.logger.fetcher.HelloLogFetcher;

/**
 *
 * 用于收集异常信息
 */

public class CrashCollector {

    /**
     * Public and mutable; while false, dump2LogFetcher does nothing.
     */
    public static boolean ENABLE_COLLECT = false;

    private static final String TAG = "com.cytavel.crash";

    public static void dump2LogFetcher(String crashLog, String queueStack) {
        if (!ENABLE_COLLECT) {
            return;
        }
        // Key gets a millisecond suffix, e.g. "com.cytavel.crash.1700000000000", so each dump
        // has its own entry.
        HelloLogFetcher.log(TAG + "." + System.currentTimeMillis(), "Crash info: \n" + crashLog + "\n\n---------------------------- \nOpen window stack: \n" + queueStack);
    }

}
