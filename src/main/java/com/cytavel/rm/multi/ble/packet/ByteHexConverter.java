package com.cytavel.rm.multi.ble.packet;

/**
 * Hex text of BLE packets: two upper-case digits a byte.
 */
public final class ByteHexConverter {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private ByteHexConverter() {
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }
}
