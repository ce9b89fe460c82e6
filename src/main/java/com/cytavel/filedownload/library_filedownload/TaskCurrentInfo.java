/*
 * Mutable snapshot of one download task's progress: current block index (-1 until set), storage
 * path, bytes so far and total bytes. It also holds a status from the nested enum, starting at
 * UNKNOWN. toString prints every field, suited to logging.
 */
package com.cytavel.filedownload.library_filedownload;

public class TaskCurrentInfo {

    /**
     * 当前的块
     */
    public int blockIndex = -1;

    /**
     * 文件存储的路径
     */
    public String path = "";

    /**
     * 当前的字节大小
     */
    public long currentByteSize = 0;

    /**
     * 总字节大小
     */
    public long totalByteSize = 0;

    public TaskCurrentInfo.TaskStatus status = TaskStatus.UNKNOWN;
    public enum TaskStatus {
        PENDING,
        RUNNING,
        COMPLETED,
        IDLE,
        UNKNOWN,
    }

    @Override
    public String toString() {
        return "TaskCurrentInfo{" +
                "blockIndex=" + blockIndex +
                ", path='" + path + '\'' +
                ", currentByteSize=" + currentByteSize +
                ", totalByteSize=" + totalByteSize +
                ", status=" + status +
                '}';
    }
}
