/*
 * Works out a download task's state from OkDownload's breakpoint store, files on disk and the
 * download dispatcher. resolveStatus looks only at stored breakpoint info and files, while
 * getStatus lets a completed result stand and otherwise asks the dispatcher whether the task is
 * queued or running. The string overloads build a fresh task from url, parent path and filename
 * and defer to the task forms.
 */
package com.cytavel.okdownload;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointStore;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.io.File;

public class StatusUtil {

    /**
     * True when the dispatcher's findSameTask returns a task, whatever the file state.
     */
    public static boolean isStored(DownloadTask task) {
        return OkDownload.with().downloadDispatcher().findSameTask(task) != null;
    }

    /**
     * Order matters: a completed file wins, pending is checked before running, and only then does
     * the stored state (IDLE or UNKNOWN) come back.
     */
    public static Status getStatus(DownloadTask task) {
        final Status status = resolveStatus(task);
        if (status == Status.COMPLETED) {
            return Status.COMPLETED;
        }

        final DownloadDispatcher store = OkDownload.with().downloadDispatcher();

        if (store.isPending(task)) {
            return Status.PENDING;
        }

        if (store.isRunning(task)) {
            return Status.RUNNING;
        }

        return status;
    }

    public static Status getStatus(final String url, final String parentPath,
                                   final String filename) {
        final DownloadTask task = createTask(url, parentPath, filename);
        return getStatus(task);
    }

    public static boolean isCompleted(DownloadTask task) {
        return resolveStatus(task) == Status.COMPLETED;
    }

    public static Status resolveStatus(DownloadTask task) {
        final BreakpointStore storeManager = OkDownload.with().breakpointStore();

        BreakpointInfo info = storeManager.get(task.getId());
        final String filename = task.getFilename();
        final File parentFile = task.getParentFile();
        final File taskFile = task.getFile();


        if (info != null) {

            // Info that is neither chunked nor has a positive total length gives nothing to
            // compare, so the result is UNKNOWN.
            if (info.isChunked()
                    || info.getTotalLength() > 0) {
                // Completed only when the task file exists, is the file the info records, and the
                // bytes written equal the total; for example, offset 40 of 100 moves on to the
                // IDLE checks below.
                if (taskFile == null
                        || !taskFile.equals(info.getFile())
                        || !taskFile.exists()
                        || info.getTotalOffset() != info.getTotalLength()) {
                    // With no task filename and an existing recorded file, the record alone gives
                    // IDLE; otherwise the task file itself must match the record and exist, else
                    // the result falls through to UNKNOWN.
                    if (filename != null || info.getFile() == null || !info.getFile().exists()) {
                        if (taskFile != null && taskFile.equals(info.getFile())
                                && taskFile.exists()) {
                            return Status.IDLE;
                        }
                        // no exist
                    } else {
                        // has not task filename but info filename and it is exists.
                        return Status.IDLE;
                    }
                } else {
                    return Status.COMPLETED;
                }
            } else {
                return Status.UNKNOWN;
            }
        } else {
            // Without info, a store kept only in memory or a dirty file record means records may be
            // missing, so no conclusion is drawn from files on disk.
            if (storeManager.isOnlyMemoryCache()
                    || storeManager.isFileDirty(task.getId())) {
                return Status.UNKNOWN;
            }
            else if (taskFile != null && taskFile.exists()) {
                return Status.COMPLETED;
            } else {
                final String fileName = storeManager.getResponseFilename(task.getUrl());
                if (fileName != null && new File(parentFile, fileName).exists()) {
                    return Status.COMPLETED;
                }
            }
        }

        return Status.UNKNOWN;
    }


    public static boolean isCompleted(final String url, final String parentPath,
                                      final String filename) {
        final DownloadTask task = createTask(url, parentPath, filename);
        return isCompleted(task);
    }

    public static BreakpointInfo findInfo(final String url, final String parentPath,
                                          final String filename) {
        final DownloadTask task = createTask(url, parentPath, filename);
        return findInfo(task);
    }

    public static BreakpointInfo findInfo(DownloadTask task) {
        final BreakpointStore storeManager = OkDownload.with().breakpointStore();
        // findOrCreateId may assign a new id for an unknown task; the result of copy() is returned
        // instead of the stored instance, or null when nothing is stored.
        final int id = storeManager.findOrCreateId(task);
        final BreakpointInfo info = storeManager.get(id);
        return info == null ? null : info.copy();
    }

    static DownloadTask createTask(String url, String parentPath, String filename) {
        return new DownloadTask.Builder(url, parentPath, filename).build();
    }

    public enum Status {
        /**
         * the task is waiting for running.
         */
        PENDING,
        /**
         * the task is running.
         */
        RUNNING,
        /**
         * the task already has been completed.
         */
        COMPLETED,
        /**
         * the task is idle, but there is the corresponding record in the cache.
         */
        IDLE,
        /**
         * the task is unknown reason.
         */
        UNKNOWN,
    }
}
