/*
 * Implements LogStore on the HLogManager instance obtained with the EMPTY key. Appends write raw
 * record bytes, and flush passes straight through to the manager. getChunk wraps every chunk
 * currently listed into one HlogChunkCache, or returns EmptyLogCache.INSTANCE when there are none.
 * The wrapper's commit deletes all wrapped chunks, which is how a successful batch upload clears
 * the store.
 */
package com.cytavel.hiubt.impl;

import android.content.Context;

import com.cytavel.hiubt.storage.LogChunk;
import com.cytavel.hiubt.storage.LogStore;
import com.cytavel.hlog.HLogChunk;
import com.cytavel.hlog.HLogManager;

import java.util.ArrayList;
import java.util.List;

public class HlogStorage implements LogStore {

    private static final String EMPTY = "";

    /**
     * HLogManager.init must run before the getInstance calls below, so the store must be built
     * before any other call on it.
     */
    public HlogStorage(Context context) {
        HLogManager.init(context);
    }

    @Override
    public void append(byte[] bytes) {
        HLogManager.getInstance(EMPTY).write(bytes, 0, bytes.length);
    }

    /**
     * Counts chunks, not the records inside them.
     */
    @Override
    public int count() {
        return HLogManager.getInstance(EMPTY).getChunks().size();
    }

    @Override
    public void flush() {
        HLogManager.getInstance(EMPTY).flush();
    }

    @Override
    public LogChunk getChunk(int maxCount) {
        List<HLogChunk> all = HLogManager.getInstance(EMPTY).getChunks();
        if (all != null && all.size() > 0) {
            return new HlogChunkCache(all);
        }
        return EmptyLogCache.INSTANCE;
    }

    @Override
    public boolean removeChunk(LogChunk chunk) {
        return chunk.commit();
    }

    private static class HlogChunkCache implements LogChunk {

        private List<HLogChunk> chunks;
        /**
         * -1 means not yet counted. The first countEntries call fixes the total, so entries added
         * to these chunks later are not reflected.
         */
        private int cachedSize = -1;

        public HlogChunkCache(List<HLogChunk> chunks) {
            this.chunks = chunks;
        }

        @Override
        public List<byte[]> getBytes() {
            // Entries are flattened in chunk order, and chunks whose entries are null add nothing.
            final ArrayList<byte[]> res = new ArrayList<>();
            for (int i = 0; i < chunks.size(); i++) {
                final List<byte[]> bytes = chunks.get(i).getEntries();
                if (bytes != null) {
                    res.addAll(bytes);
                }
            }
            return res;
        }

        @Override
        public int countEntries() {
            if (cachedSize == -1) {
                int count = 0;
                for (int i = 0; i < chunks.size(); i++) {
                    final List<byte[]> bytes = chunks.get(i).getEntries();
                    count += bytes == null ? 0 : bytes.size();
                }
                cachedSize = count;
            }
            return cachedSize;
        }

        @Override
        public boolean commit() {
            for (int i = 0; i < chunks.size(); i++) {
                chunks.get(i).delete();
            }
            // Returns true after asking every wrapped chunk to delete itself, whatever each delete
            // does.
            return true;
        }
    }
}
