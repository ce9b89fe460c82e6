/*
 * Builds three fixed format lists once, in the static initialiser, when the class first loads; the
 * 1D list is a superset of the product list.
 */
package com.cytavel.scancode.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The barcode formats the decoder is given: retail product codes, all 1D codes, and QR codes.
 */
final class DecodeFormatManager {

    static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<>();
    static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<>();
    static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>();

    static {
        PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
        PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
        PRODUCT_FORMATS.add(BarcodeFormat.RSS_14);
        // The product formats are copied first, so the 1D list starts with the same five entries
        // and then adds the other linear codes.
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);
        ONE_D_FORMATS.add(BarcodeFormat.CODABAR);
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    private DecodeFormatManager() {
    }
}
