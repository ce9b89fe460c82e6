package com.cytavel.filedownload.library_filedownload;

/**
 * 下载任务结束原因
 */
public enum TaskEndCause {

    /**
     * 完成了运行
     */
    COMPLETED,

    /**
     * 错误下载
     */
    ERROR,

    /**
     * 取消下载
     */
    CANCELED,

    /**
     * 文件被另一个任务所占据
     */
    FILE_BUSY,

    /**
     * 相同的任务已经在运行中
     */
    SAME_TASK_BUSY,

    /**
     * 预分配失败
     */
    PRE_ALLOCATE_FAILED,
}
