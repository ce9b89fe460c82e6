/*
 * Holds a list of already-encoded frame byte arrays, which PacketUtils.toPackets wraps one-to-one
 * into BlePacket objects.
 */
package com.cytavel.rm.lite.ble.packet;

import java.util.List;

public class PayloadChunks {
    private List<byte[]> chunks;

    public PayloadChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }

    public List<byte[]> getChunks() {
        return chunks;
    }

    public void setChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }
}
