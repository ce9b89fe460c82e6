/*
 * Events go in as raw byte arrays and come out as LogChunk batches through getChunk and
 * removeChunk.
 */
package com.cytavel.hiubt.storage;

/**
 * Where tracked events wait for upload.
 */
public interface LogStore {
    void append(byte[] bytes);

    int count();

    void flush();

    LogChunk getChunk(int maxCount);

    boolean removeChunk(LogChunk chunk);
}
