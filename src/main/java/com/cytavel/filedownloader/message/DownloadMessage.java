/*
 * Read-only view of a download's state, covering status, failure, retries, byte progress, speed
 * and target path.
 */
package com.cytavel.filedownloader.message;

interface DownloadMessage {
    int getTaskId();

    byte getStatus();

    Throwable getThrowable();

    int getRetryCount();

    boolean isLargeFile();

    String getEtag();

    long getSoFarBytes();

    long getTotalBytes();

    int getProgressPercent();

    int getSpeed();

    boolean isResumed();

    boolean isCompleted();

    String getPath();
}
