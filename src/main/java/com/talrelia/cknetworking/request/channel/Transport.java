package com.talrelia.cknetworking.request.channel;

/**
 * read2 and write2 may throw on I/O failure.
 */
public interface Transport {
    void open();
    void close();
    int read2(byte[] buffer, int offset, int len) throws Exception;
    void write2(byte[] data) throws Exception;
}
