/*
 * Forwards byte-to-hex formatting to the BLE library for the multi module.
 */
package com.cytavel.rm.multi.ble.packet;

import com.syvoro.blelibrary.utils.HexUtils;

/**
 * Hex text of BLE packets: two upper-case digits a byte, as the BLE library writes it.
 */
public final class ByteHexConverter {

    private ByteHexConverter() {
    }

    public static String bytesToHex(byte[] data) {
        return HexUtils.bytesToHex(data);
    }

    public static String toHex(byte[] data) {
        // Same output as bytesToHex, under a second name.
        return bytesToHex(data);
    }
}
