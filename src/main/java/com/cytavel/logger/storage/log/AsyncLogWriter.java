/*
 * Queues log strings onto one shared background thread, which writes each through LogFacade under
 * a table name ending in the last four digits of the current time. The queue is unbounded, so
 * callers never wait, and writes run one at a time in submission order.
 */
package com.cytavel.logger.storage.log;

import com.cytavel.logger.storage.core.LogFacade;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncLogWriter {

    public static final String TAG = "b";

    /**
     * One core and one maximum thread with an unbounded queue keeps tasks serial; the five-minute
     * keep-alive applies only to threads above the core count, so the single thread stays alive.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            1,
            1,
            5L,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("HiLogExecutor")
    );

    /**
     * Zero-length array used only as a monitor for the write below.
     */
    private final byte[] lock = new byte[0];

    /**
     * For example, a time string ending in ...98765 gives the suffix "8765", so the name is
     * "com.cytavel.userroute_8765".
     */
    private String buildTableName() {
        // suffix with the last four digits of the current time
        String time = String.valueOf(System.currentTimeMillis());
        if (time.length() > 4) {
            time = time.substring(time.length() - 4);
        }

        return "com.cytavel.userroute_" + time;
    }

    private class WriteTask implements Runnable {

        private final String content;

        public WriteTask(String content) {
            this.content = content;
        }


        @Override
        public void run() {
            try {
                // Null content is skipped, and any exception from the write is caught here and
                // discarded.
                synchronized (lock) {
                    if (content != null) {
                        LogFacade.write(buildTableName(), content);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void write(final String content) {

        // Returns at once; the Future from submit is dropped, so the caller cannot learn whether
        // the write succeeded.
        EXECUTOR.submit(new WriteTask(content));
    }
}
