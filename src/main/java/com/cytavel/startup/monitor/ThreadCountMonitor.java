/*
 * Samples how many threads are alive in the process every 100 ms and logs each count with the
 * elapsed time. After ten seconds it logs every thread's name once and returns. Both kinds of
 * logging share one counting routine that walks up to the root thread group.
 */
package com.cytavel.startup.monitor;

import android.util.Log;

public class ThreadCountMonitor implements Runnable {
    static final long TIMEOUT_MS = 10000;

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        while(true) {
            long interval = System.currentTimeMillis() - start;
            // The timeout is checked before sampling, so the name dump happens on the first pass
            // after 10000 ms. The count from that final pass is not logged with a time.
            if (interval > TIMEOUT_MS) {
                countThreads(true);
                break;
            }
            Log.d("threadTest", "time:"  + interval + ";" + countThreads());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private int countThreads() {
        return countThreads(false);
    }

    private int countThreads(boolean log) {
        ThreadGroup root = Thread.currentThread().getThreadGroup(), parent;
        // Climbs to the root thread group so that enumerate covers threads in every group, not
        // only the caller's.
        while ((parent = root.getParent()) != null) {
            root = parent;
        }
        // activeCount is only an estimate, and enumerate silently drops threads that do not fit,
        // so the array is doubled. For example, an estimate of 20 gives room for 40.
        Thread[] threads = new Thread[root.activeCount() * 2];
        int threadCount = root.enumerate(threads);
        Thread[] copy = new Thread[threadCount];
        System.arraycopy(threads, 0, copy, 0, threadCount);
        if (log) {
            for (int i = 0; i < threadCount; i++) {
                Log.d("ThreadName", "Thread name : " + copy[i].getName());
            }
        }
        return threadCount;
    }
}
