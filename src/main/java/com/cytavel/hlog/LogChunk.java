/*
 * The array is kept by reference, not copied, so changing it before the write changes what is
 * written.
 */
package com.cytavel.hlog;

/**
 * A slice of bytes to append to a {@link LogFile}.
 */
public class LogChunk {

    final byte[] data;
    final int offset;
    final int length;

    public LogChunk(byte[] data) {
        this(data, 0, data.length);
    }

    public LogChunk(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
