package com.talrelia.cknetworking.request.channel;

/**
 * read and write may throw on I/O failure.
 */
public interface Transport {
    void open();
    void close();
    int read(byte[] buffer, int offset, int len) throws Exception;
    void write(byte[] data) throws Exception;
}
