/*
 * A thin wrapper over HLogChunk; getLogs reads the file again on every call.
 */
package com.cytavel.hlog;

import java.util.List;

/**
 * One sealed group of records handed out by HLog.retrieveLogs; delete it once it is uploaded.
 */
public class LogBundle {

    private final HLogChunk chunk;

    LogBundle(HLogChunk chunk) {
        this.chunk = chunk;
    }

    /**
     * The records in write order, or null when the bundle can no longer be read.
     */
    public List<byte[]> getLogs() {
        return chunk.getEntries();
    }

    public boolean delete() {
        // Deleting the file makes later getLogs calls return null.
        return chunk.delete();
    }
}
