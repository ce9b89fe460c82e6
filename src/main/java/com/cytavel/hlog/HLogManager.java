/*
 * Each name maps to one folder holding current.log plus sealed files named
 * chunk_<millis>_<seq>.log. Instances are cached, so every caller of a name shares one object, and
 * its synchronized methods keep writes, seals and listings from overlapping. init must run before
 * getInstance.
 */
package com.cytavel.hlog;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file-backed log store, one per name: write appends a record to the store's open file, flush
 * seals that file as a chunk, and the sealed chunks are read and deleted through HLogChunk.
 * Files live under filesDir/hlog/&lt;name&gt; (the empty name is "default").
 */
public class HLogManager {

    private static final String OPEN_FILE = "current.log";
    private static final String CHUNK_PREFIX = "chunk_";

    private static volatile File rootDir;
    private static final ConcurrentHashMap<String, HLogManager> INSTANCES = new ConcurrentHashMap<>();

    private final File dir;
    /**
     * Counts the seals of this instance, so two chunks made in the same millisecond still get
     * distinct names.
     */
    private long sequence;

    private HLogManager(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static void init(Context context) {
        if (rootDir == null) {
            // Only the first init sets the root; later calls, even with another context, change
            // nothing.
            rootDir = new File(context.getApplicationContext().getFilesDir(), "hlog");
        }
    }

    public static HLogManager getInstance(String name) {
        if (rootDir == null) {
            throw new IllegalStateException("HLogManager.init has not been called");
        }
        String key = name == null || name.isEmpty() ? "default" : name;
        HLogManager manager = INSTANCES.get(key);
        if (manager == null) {
            // If two threads race here, putIfAbsent keeps the first instance and both threads
            // return it.
            INSTANCES.putIfAbsent(key, new HLogManager(new File(rootDir, key)));
            manager = INSTANCES.get(key);
        }
        return manager;
    }

    /**
     * Appends one record (bytes[offset, offset + length)) to the open file.
     */
    public synchronized void write(byte[] bytes, int offset, int length) {
        // Recreates the folder in case it was removed after construction.
        dir.mkdirs();
        // The file is opened in append mode and closed on every call; a failed write is printed
        // and the record dropped.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, OPEN_FILE), true))) {
            out.writeInt(length);
            out.write(bytes, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seals the records written so far into a chunk.
     */
    public synchronized void flush() {
        File open = new File(dir, OPEN_FILE);
        // An open file that is missing or empty (length 0) makes no chunk.
        if (open.length() == 0) {
            return;
        }
        File chunk = new File(dir, CHUNK_PREFIX + System.currentTimeMillis() + "_" + (sequence++) + ".log");
        // When the rename fails, the open file is deleted, so the next write starts a fresh file
        // and these records are not kept.
        if (!open.renameTo(chunk)) {
            open.delete();
        }
    }

    /**
     * The sealed chunks, oldest first.
     */
    public synchronized List<HLogChunk> getChunks() {
        File[] files = dir.listFiles((d, name) -> name.startsWith(CHUNK_PREFIX));
        List<HLogChunk> chunks = new ArrayList<>();
        if (files == null) {
            return chunks;
        }
        // Sorts oldest first by modification time, and equal times fall back to comparing file
        // names.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()) != 0
                ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
        for (File file : files) {
            chunks.add(new HLogChunk(file));
        }
        return chunks;
    }
}
