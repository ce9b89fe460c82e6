package com.cytavel.okdownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.download.DownloadCall;

/**
 * Minimal lifecycle listener: one callback at start and one at end.
 */
public interface DownloadListener2 {

    /**
     * when called this task start download.
     * <p>
     * Note: 一定不要执行耗时操作
     *
     * @param task The download task.
     */
    void taskStart(@NonNull DownloadCall task);

    /**
     * when task has completed will call this method
     *
     * @param task              current task
     * @param downloadTask      the download task
     * @param cause             is the reason why task has finished, The cause may be
     *                          {@link com.liulishuo.okdownload.core.cause.EndCause#COMPLETED},{@link com.liulishuo.okdownload.core.cause.EndCause#SAME_TASK_BUSY},
     *                          {@link com.liulishuo.okdownload.core.cause.EndCause#FILE_BUSY}, {@link com.liulishuo.okdownload.core.cause.EndCause#CANCELED},
     *                          {@link com.liulishuo.okdownload.core.cause.EndCause#ERROR},
     * @param realCause         is the real reason why task has finished only when {@code cause == } {@link com.liulishuo.okdownload.core.cause.EndCause#ERROR},
     *                          other cause is {@code null}.
     * @param taskCountLeft     the count of task is left in the current Queue
     */
    void taskEnd(@NonNull DownloadCall task, @NonNull DownloadTask downloadTask, @NonNull EndCause cause,
                 @Nullable Exception realCause,
                 int taskCountLeft);
}
