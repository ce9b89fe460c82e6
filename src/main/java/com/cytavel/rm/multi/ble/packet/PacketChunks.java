/*
 * Wraps a list of ready-to-send byte frames; PacketSplitter.fromChunks turns each entry into a
 * Packet holding those raw bytes.
 */
package com.cytavel.rm.multi.ble.packet;

import java.util.List;

/**
 * 分包后的数据
 * chunk是可发送的最小数据块
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PacketChunks {

    private List<byte[]> chunks;

    public PacketChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }

    public List<byte[]> getChunks() {
        return chunks;
    }

    public void setChunks(List<byte[]> chunks) {
        this.chunks = chunks;
    }
}
