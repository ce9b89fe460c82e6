/*
 * Holds a message's bytes together with their CRC from BlePacket.computeCrc. The CRC is fixed at
 * construction, and it is the value PacketUtils.splitPayload places in the first frame.
 */
package com.cytavel.rm.lite.ble.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * @Classname BytePayload
 * @Description 协议对应的数据模型
 */
public class BytePayload {

    private byte[] data;
    private byte[] crc;

    public BytePayload(String rawStr) {
        this(rawStr,true);
    }

    /**
     * With isHex, each pair of characters is parsed as one hex byte, e.g. "0A1F" gives {0x0A,
     * 0x1F}; a trailing odd character is ignored, and a non-hex character throws
     * NumberFormatException. Otherwise the string's bytes in the platform default charset are
     * used.
     */
    public BytePayload(String str, boolean isHex) {
        if (isHex) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(str.length() / 2);
            char[] buffer = new char[2];
            for (int i = 0; i < str.length() / 2; i++) {
                buffer[0] = str.charAt(i * 2);
                buffer[1] = str.charAt(i * 2 + 1);
                byteBuffer.put((byte) (Integer.parseInt(new String(buffer, 0, 2), 16) & 0xFF));
            }

            this.data = byteBuffer.array();
        } else {
            this.data = str.getBytes();
        }

        this.crc = BlePacket.computeCrc(this.data);
    }

    public BytePayload(byte[] data) {
        this.data = data;
        this.crc = BlePacket.computeCrc(data);
    }

    public String toHexString() {
        return HexUtils.toHexString(data);
    }

    public boolean checkCrc(byte[] payloadCrc) {
        return Arrays.equals(payloadCrc, BlePacket.computeCrc(this.data));
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCrc() {
        return crc;
    }
}
