/*
 * An eagerly created singleton with no state of its own; each download call builds a fresh
 * OkDownload task and enqueues it at once. Only taskStart and taskEnd are forwarded, so no other
 * callback of the module listener is called from here. The OkDownload end cause is converted by
 * its name, so TaskEndCause must declare a constant for every EndCause name, or valueOf throws
 * IllegalArgumentException.
 */
package com.cytavel.filedownload.library_filedownload;

import com.cytavel.filedownload.library_filedownload.listener.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

/**
 * Downloads one file into a folder through the served OkDownload (set up by the manifest's
 * OkDownloadProvider) and reports start and end to the module's {@link DownloadListener}, keyed by
 * the URL.
 */
public class FileDownLoadManager {

    private static final FileDownLoadManager INSTANCE = new FileDownLoadManager();

    public static FileDownLoadManager getInstance() {
        return INSTANCE;
    }

    public DownloadTask download(String dirPath, String fileName, final String url, int priority, final DownloadListener listener) {
        DownloadTask task = new DownloadTask.Builder(url, dirPath, fileName)
                .setPriority(priority)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                if (listener != null) {
                    // The URL, not the task id, is the identifier, so two tasks for the same URL
                    // cannot be told apart in onEnd.
                    listener.onEnd(url, TaskEndCause.valueOf(cause.name()), realCause);
                }
            }
        });
        // The task is returned so the caller can cancel it or query it later.
        return task;
    }
}
