/*
 * All calls share the single apm store and need init first, because getInstance throws until the
 * root folder is set. retrieveLogs runs on one worker thread, so retrievals happen one at a time.
 * The listener is always called on that thread, with an empty list when nothing is sealed.
 */
package com.cytavel.hlog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The APM log store: records are appended to the HLogManager store "apm"; retrieveLogs seals what
 * was written and hands the sealed groups to the listener on a worker thread.
 */
public class HLog {

    private static final String STORE = "apm";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        HLogManager.init(context);
    }

    public static void write(byte[] bytes) {
        HLogManager.getInstance(STORE).write(bytes, 0, bytes.length);
    }

    /**
     * Writes and seals at once, for records that must survive a process about to die.
     */
    public static void writeImmediately(byte[] bytes) {
        HLogManager manager = HLogManager.getInstance(STORE);
        manager.write(bytes, 0, bytes.length);
        // Flushing right after the write seals the open file, this record included, into a chunk
        // that a later retrieval will find.
        manager.flush();
    }

    public static void retrieveLogs(final OnLogsRetrievedListener listener) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                HLogManager manager = HLogManager.getInstance(STORE);
                // Sealing first makes every record written so far part of the chunks listed next.
                manager.flush();
                List<LogBundle> bundles = new ArrayList<>();
                for (HLogChunk chunk : manager.getChunks()) {
                    bundles.add(new LogBundle(chunk));
                }
                listener.onLogsRetrieved(bundles);
            }
        });
    }
}
