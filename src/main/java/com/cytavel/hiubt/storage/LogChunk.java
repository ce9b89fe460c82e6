/*
 * getBytes and countEntries describe the batch, and commit reports success as a boolean.
 */
package com.cytavel.hiubt.storage;

import java.util.List;

/**
 * A batch of stored events, removed from the store by commit once uploaded.
 */
public interface LogChunk {
    List<byte[]> getBytes();

    int countEntries();

    boolean commit();
}
