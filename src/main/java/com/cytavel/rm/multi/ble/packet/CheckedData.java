/*
 * Holds a message's bytes together with the 2-byte CRC computed from them at construction. The
 * splitter puts that CRC in the first packet, and the merger checks the reassembled bytes against
 * it. Input can be a hex string, a string's own bytes, or a byte array.
 */
package com.cytavel.rm.multi.ble.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 长数据拼接时的拼接方式
 * 会保存待拼接数据的CRC，在获得所有数据后校验
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CheckedData {

    private byte[] data;
    private byte[] crc;

    public CheckedData(String hexData) {
        this(hexData, true);
    }

    /**
     * @param data  传入的字符串
     * @param isHex 是否为16进制字符串，否则直接取字符串的字节
     */
    public CheckedData(String data, boolean isHex) {
        // Each pair of hex characters becomes one byte, e.g. "0aff" gives {0x0a, 0xff}; an odd
        // final character is ignored, and a non-hex pair throws NumberFormatException.
        if (isHex) {
            ByteBuffer hexBuffer = ByteBuffer.allocate(data.length() / 2);
            char[] chars = new char[2];
            for (int i = 0; i < data.length() / 2; i++) {
                chars[0] = data.charAt(i * 2);
                chars[1] = data.charAt(i * 2 + 1);
                byte b = (byte) (Integer.parseInt(new String(chars, 0, 2), 16) & 0xff);
                hexBuffer.put(b);
            }
            this.data = hexBuffer.array();
        } else {
            // Uses the platform default charset.
            this.data = data.getBytes();
        }
        crc = Packet.computeCrc(this.data);
    }

    public CheckedData(byte[] data) {
        this.data = data;
        crc = Packet.computeCrc(this.data);
    }

    /**
     * convert data to hex string
     *
     * @return data in hex string
     */
    public String toHexString() {
        return ByteHexConverter.bytesToHex(this.data);
    }

    /**
     * check if data crc is valid
     *
     * @param compCrc target crc
     * @return is valid
     */
    public boolean isCrcValid(byte[] compCrc) {
        // Recomputes the CRC from the current data rather than using the stored one, so it
        // reflects any change made to the array getData returns.
        return Arrays.equals(compCrc, Packet.computeCrc(this.data));
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCrc() {
        return crc;
    }
}
