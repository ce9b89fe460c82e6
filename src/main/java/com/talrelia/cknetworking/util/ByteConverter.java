/*
 * Converts between little-endian byte arrays and int or long values by shifting one byte at a
 * time.
 */
package com.talrelia.cknetworking.util;

/**
 * Number fields of the long-connection frames, low byte first: an int takes 4 bytes, a long 8.
 * The frame length prefix is a long ({@link #toBytes(long)}), and the first 4 bytes of it are the
 * same as {@link #intToBytes(int)} for values that fit an int.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Example: 0x01020304L gives 04 03 02 01 00 00 00 00. The unsigned shift keeps
            // negative values exact.
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking stops sign extension, so byte 0xFF adds 255, not -1. offset plus 4 must fit
            // in the array, or the read throws.
            value |= (bytes[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    public static int readInt(byte[] bytes, int offset) {
        return bytesToInt(bytes, offset);
    }

    public static long bytesToLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The long mask 0xffL lets shifts of up to 56 bits work; with an int mask, the shift
            // distance would wrap at 32.
            value |= (bytes[offset + i] & 0xffL) << (8 * i);
        }
        return value;
    }
}
