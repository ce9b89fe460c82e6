/*
 * Renders text as a QR code bitmap with ZXing's QRCodeWriter using UTF-8, mapping each module of
 * the BitMatrix to an opaque black or white ARGB pixel. The shorter overloads fill in a 500-pixel
 * square and a zero quiet-zone margin. The logo variant raises error correction to level H and,
 * inside a centred square, copies pixels from a scaled logo instead of the code. Before drawing it
 * writes the shared static logoSize, so that field holds the value from the most recent logo call.
 */
package com.cytavel.bundlelibrary.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * @Description 二维码生成工具类
 */
public class QrCodeUtil {

    /**
     * Half the side length, in pixels, of the centred logo square; every logo call overwrites it
     * with dimension / 10.
     */
    private static int logoSize = 50;//logo尺寸

    public static Bitmap createQrCode(String content) {
        return createQrCode(content, 500);
    }

    public static Bitmap createQrCode(String content, int dimension) {
        return createQrCode(content, dimension, 0);
    }

    public static Bitmap createQrCode(String content, int dimension, int margin) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, margin);
            // The requested size is a minimum, so the matrix is at least dimension wide; the loop
            // below reads only its top-left dimension by dimension area. A WriterException makes
            // the method return null instead of throwing.
            BitMatrix bitMatrix = writer.encode(content,
                    BarcodeFormat.QR_CODE,
                    dimension,
                    dimension,
                    hints);

            // Row-major buffer indexed by y * dimension + x; with dimension 500, the pixel at x 3,
            // y 2 sits at index 1003.
            int[] pixels = new int[dimension * dimension];
            for (int y = 0; y < dimension; y++) {
                for (int x = 0; x < dimension; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * dimension + x] = 0xff000000;
                    }
                    else {
                        pixels[y * dimension + x] = 0xffffffff;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(dimension, dimension,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, dimension, 0, 0, dimension, dimension);
            return bitmap;
        }
        catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQrCodeWithLogo(String content, Bitmap logo) {
        return createQrCodeWithLogo(content, 500, logo);
    }

    public static Bitmap createQrCodeWithLogo(String content, int dimension, Bitmap logo) {
        return createQrCodeWithLogo(content, dimension, logo, 0);
    }

    public static Bitmap createQrCodeWithLogo(String content, int dimension, Bitmap logo, int margin) {
        try {
            // For the default 500 pixels this gives 50, so the logo spans 50 pixels either side of
            // the centre, about 100 by 100.
            logoSize = dimension / 10;
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the strongest ZXing correction level, recovering about 30% of codewords,
            // which lets the code still decode with its centre covered.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix bitMatrix = writer.encode(content,
                    BarcodeFormat.QR_CODE,
                    dimension,
                    dimension,
                    hints);

            int qrWidth = bitMatrix.getWidth();
            int qrHeight = bitMatrix.getHeight();
            int offsetX = qrWidth / 2;
            int offsetY = qrHeight / 2;

            //缩放logo
            Matrix m = new Matrix();
            // The logo is stretched to exactly 2 * logoSize on each side whatever its aspect
            // ratio. For example, a 200 by 100 logo with logoSize 50 gets scales 0.5 and 1.0 and
            // becomes 100 by 100.
            float logoSX = logoSize * 2f / logo.getWidth();
            float logoSY = logoSize * 2f / logo.getHeight();
            m.setScale(logoSX, logoSY);
            Bitmap logoBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);

            int[] pixels = new int[dimension * dimension];
            for (int y = 0; y < dimension; y++) {
                for (int x = 0; x < dimension; x++) {
                    // The bounds are strict. With a centre of 250 and logoSize 50, logo pixels
                    // cover x 201 to 299, and pixel x reads logo column x - 200, that is columns 1
                    // to 99.
                    if (x > offsetX - logoSize && x < offsetX + logoSize && y > offsetY - logoSize && y < offsetY + logoSize) {
                        pixels[y * qrWidth + x] = logoBitmap.getPixel(x - offsetX + logoSize, y - offsetY + logoSize);
                    }
                    else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * dimension + x] = 0xff000000;
                        }
                        else {
                            pixels[y * dimension + x] = 0xffffffff;
                        }
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(dimension, dimension,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, dimension, 0, 0, dimension, dimension);
            return bitmap;
        }
        catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
