package com.cytavel.okdownload;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * Detailed per-connection events. blockIndex identifies the connection block when a task downloads
 * over several connections.
 */
public interface TransferListener {

    /**
     * Block mode begin connect.
     *
     * @param task          The download task.
     */
    void connectStart(@NonNull DownloadTask task);

    /**
     * Block mode connect end.
     *
     * @param task           The download task.
     * @param blockIndex     The block index for multi-connection.
     * @param responseCode   the response code.
     * @param requestHeaders the headers.
     */
    void connectEnd(
        @NonNull DownloadTask task,
        int blockIndex, int responseCode,
        @NonNull Map<String, List<String>> requestHeaders);

    /**
     * update fetch progress
     * @param task The download task.
     * @param blockIndex     The block index for multi-connection.
     * @param increaseBytes increase bytes
     */
    void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes);


    /**
     * fetch end with headers
     * @param task The download task
     * @param blockIndex the block index
     * @param responseHeaders the response header for this request
     */
    void fetchEnd(@NonNull DownloadTask task, int blockIndex, final Map<String, List<String>> responseHeaders);

    /**
     * connect headers
     *
     * @param task           The download task.
     * @param requestHeaders the headers.
     */
    void connectHeaders(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaders);


    /**
     * fetch start with offset length
     * @param task the task
     * @param blockIndex the block index
     * @param length the length
     */
    void fetchStartProgress(@NonNull DownloadTask task, int blockIndex, long length);

    /**
     * fetch start
     * @param task the task
     * @param blockIndex the block index
     * @param requestHeaders the headers
     */
    void fetchStartHeaders(@NonNull DownloadTask task,
            int blockIndex,
            @NonNull Map<String, List<String>> requestHeaders);

    /**
     * fetch end
     * @param task the task
     * @param blockIndex the block index
     * @param contentLength the content length
     */
    void fetchEndProgress(@NonNull DownloadTask task, int blockIndex, long contentLength);


    /**
     * breakpoint info is ready.
     *
     * @param task          The download task.
     * @param info          the breakpoint info.
     */
    void infoReady(final @NonNull DownloadTask task, final @NonNull BreakpointInfo info);

    /**
     * 恢复下载失败
     * @param task 当前任务
     * @param info 断点信息
     * @param cause 失败原因
     */
    void resumeFailed(final DownloadTask task, final BreakpointInfo info, final ResumeFailedCause cause);

    /**
     * 结束时回调
     * @param task 当前task
     * @param cause 结束原因
     * @param realCause 如果存在异常，异常是什么
     */
    void taskEnd(final DownloadTask task, final EndCause cause, final Exception realCause);
}
