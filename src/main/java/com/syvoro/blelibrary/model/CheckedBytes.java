package com.syvoro.blelibrary.model;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CheckedBytes {
    private byte[] data;
    private byte[] crc;

    /**
     * constructor, default string bytes is hex string, auto compute crc checksum
     * @param bytes
     */
    public CheckedBytes(String bytes) {
        this(bytes, true);
    }

    /**
     * constructor
     * @param bytes
     * @param isHex
     */
    public CheckedBytes(String bytes, boolean isHex) {
        if (isHex) {
            // Two hex characters per byte; an odd trailing character is ignored, and a non-hex
            // pair throws NumberFormatException.
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length() / 2);
            char[] ch = new char[2];
            for (int i = 0, len = bytes.length() / 2; i < len; i++) {
                ch[0] = bytes.charAt(2 * i);
                ch[1] = bytes.charAt(2 * i + 1);
                byte byteTmp = (byte) (Integer.parseInt(new String(ch, 0, 2), 16) & 0xff);
                buffer.put(byteTmp);
            }
            this.data = buffer.array();
        } else {
            // Non-hex strings use the platform default charset.
            this.data = bytes.getBytes();
        }
        // The CRC is computed once here; later changes to the data array are not reflected in it.
        this.crc = Frame.computeCrc(this.data);
    }

    /**
     * constructor, auto compute crc checksum
     * @param data
     */
    public CheckedBytes(byte[] data) {
        this.data = data;
        this.crc = Frame.computeCrc(this.data);
    }

    /**
     * convert byte[] to hex string
     * @return
     */
    public String toHexString() {
        return com.syvoro.blelibrary.utils.HexUtils.bytesToHex(this.data);
    }

    /**
     * check crc checksum
     * @param crc
     * @return
     */
    public boolean verifyCrc(byte[] crc) {
        // Compares against a fresh CRC, not the stored one.
        return Arrays.equals(crc, Frame.computeCrc(this.data));
    }

    /**
     * getter
     * @return
     */
    public byte[] getData() {
        return data;
    }

    /**
     * getter
     * @return
     */
    public byte[] getCrc() {
        return crc;
    }

}
