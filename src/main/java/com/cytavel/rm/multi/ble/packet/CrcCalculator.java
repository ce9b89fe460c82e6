package com.cytavel.rm.multi.ble.packet;

/**
 * CRC-16 of a BLE packet: CCITT polynomial 0x1021, initial value 0xFFFF, no reflection, no final
 * xor; the 16-bit value sits in the low bits of the int.
 */
public final class CrcCalculator {

    private CrcCalculator() {
    }

    public static int calculate(byte[] data) {
        int crc = 0xFFFF;
        if (data == null) {
            return crc;
        }
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
