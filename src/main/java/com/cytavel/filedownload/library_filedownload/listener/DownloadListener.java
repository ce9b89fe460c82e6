/*
 * FileDownLoadManager calls only onStart, which carries no identifier, and onEnd, with the URL as
 * the identifier. The other methods describe finer stages of a download: pending, connection,
 * per-block start, progress, speed, headers and retries. Since none of the methods has a default
 * body, every implementer must provide all of them.
 */
package com.cytavel.filedownload.library_filedownload.listener;

import com.cytavel.filedownload.library_filedownload.TaskEndCause;

import java.util.List;
import java.util.Map;

/**
 * Callbacks carry a task identifier so one listener can serve several downloads.
 */
public interface DownloadListener {
    void onStart();

    void onPending(String uniqueIdentifier);

    /**
     * blockCount tells how many onBlockStart indexes to expect.
     */
    void onConnected(String uniqueIdentifier, int blockCount, Map<String, List<String>> requestProperty);

    void onBlockStart(String uniqueIdentifier, long blockIndex);

    void onProgress(String uniqueIdentifier, long currentByteSize, float speed);

    /**
     * ex may be absent on a normal end; endCause tells why the task stopped.
     */
    void onEnd(String identifier, TaskEndCause endCause, Exception ex);

    void onSpeedUpdate(String identifier, String downloadURL, float speed);

    void onDownloaded(String identifier, String downloadURL, String targetFilePath, float currentProgress);

    void onHeaders(String identifier, Map<String, List<String>> headers);

    void onResponseHeaders(String identifier, int responseCode, Map<String, List<String>> headers);

    void onResumeHeaders(String identifier, Map<String, List<String>> headers);

    void onRetry(String identifier, long retryBlockIndex);
}
