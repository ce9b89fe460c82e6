/*
 * Null-object chunk used when storage holds no chunks: it has no entries and a count of zero, and
 * commit returns false because nothing gets deleted.
 */
package com.cytavel.hiubt.impl;

import com.cytavel.hiubt.storage.LogChunk;

import java.util.Collections;
import java.util.List;

public class EmptyLogCache implements LogChunk {

    public static final EmptyLogCache INSTANCE = new EmptyLogCache();

    @Override
    public List<byte[]> getBytes() {
        return Collections.emptyList();
    }

    @Override
    public int countEntries() {
        return 0;
    }

    @Override
    public boolean commit() {
        return false;
    }
}
