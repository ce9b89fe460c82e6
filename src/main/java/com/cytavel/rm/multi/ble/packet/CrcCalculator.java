/*
 * Forwards packet CRC calculation to the BLE library's CrcUtils, so the multi module computes no
 * CRC itself.
 */
package com.cytavel.rm.multi.ble.packet;

import com.syvoro.blelibrary.utils.CrcUtils;

/**
 * CRC-16 of a BLE packet, the BLE library's frame CRC (CCITT polynomial 0x1021, initial value 0xFFFF); the 16-bit
 * value sits in the low bits of the int.
 */
public final class CrcCalculator {

    private CrcCalculator() {
    }

    public static int calculate(byte[] data) {
        return CrcUtils.calculate(data);
    }
}
