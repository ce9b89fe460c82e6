/*
 * Computes the frame checksum of lite BLE packets bit by bit, one byte at a time.
 */
package com.cytavel.rm.lite.ble.packet;

/**
 * CRC-16 of a BLE packet: CCITT polynomial 0x1021, initial value 0xFFFF, no reflection, no final
 * xor. The result is the 16-bit value in the low bits of the int.
 */
public final class Crc16 {

    private Crc16() {
    }

    public static int calculate(byte[] source) {
        int crc = 0xFFFF;
        // Null gives the initial 0xFFFF, the same result as an empty array.
        if (source == null) {
            return crc;
        }
        for (byte b : source) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // For example, the single byte 0x00 leaves 0xE1F0 after its eight shifts.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
