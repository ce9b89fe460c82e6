/*
 * The packet list is kept as passed, not copied, so later changes by the caller show through
 * getPackets. The timeout is stored unchecked.
 */
package com.syvoro.blelibrary.newble.dto;

import java.util.List;

/**
 * A write request: the frames to write one after another, and the timeout in seconds.
 */
public class WriteTO {
    private final List<byte[]> packets;
    private final int timeout;

    public WriteTO(List<byte[]> packets, int timeout) {
        this.packets = packets;
        this.timeout = timeout;
    }

    public List<byte[]> getPackets() {
        return packets;
    }

    public int getTimeout() {
        return timeout;
    }
}
