/*
 * Forwards byte-to-hex formatting to the BLE library's HexUtils, so lite read results and logs
 * share its format.
 */
package com.cytavel.rm.lite.ble.packet;

/**
 * Hex text of BLE packets: two upper-case digits a byte, as the BLE library writes it.
 */
public final class HexUtils {

    private HexUtils() {
    }

    public static String toHexString(byte[] data) {
        return com.syvoro.blelibrary.utils.HexUtils.bytesToHex(data);
    }
}
