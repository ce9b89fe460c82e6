/*
 * Opens its file for appending in the constructor, creating parent folders first, and writes each
 * chunk straight through until close.
 */
package com.cytavel.hlog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A log file of at most {@code capacity} bytes that chunks are appended to; the writer opens the
 * next file once a chunk would pass the capacity.
 */
public class LogFile implements Closeable {

    private final File file;
    private final int capacity;
    private FileOutputStream out;

    public LogFile(String path, int capacity) throws IOException {
        this.file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        this.capacity = capacity;
        this.out = new FileOutputStream(file, true);
    }

    public long writtenSize() {
        // Reads the length from disk; the stream is an unbuffered FileOutputStream, so the length
        // counts every chunk written.
        return file.length();
    }

    public int capacity() {
        return capacity;
    }

    public synchronized void write(LogChunk chunk) throws IOException {
        if (out == null) {
            // After close, writes fail with IOException instead of reopening the file.
            throw new IOException("log file closed: " + file);
        }
        out.write(chunk.data, chunk.offset, chunk.length);
        out.flush();
    }

    @Override
    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // Clearing out makes a second close do nothing.
            out = null;
        }
    }
}
