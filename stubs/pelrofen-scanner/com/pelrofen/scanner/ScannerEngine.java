package com.pelrofen.scanner;

import android.content.Context;

/**
 * Stand-in for the vendor's native card-scanner engine (libscanner), which no registry serves. The
 * engine is not rebuilt: its licence check always refuses (-3, licence invalid), and it decodes no
 * image, so callers stop at their "no image" branch.
 */
public final class ScannerEngine {

    /** The engine's answer for a key it does not accept. */
    public static final int LICENSE_REFUSED = -3;

    /** The engine's answer for an image it cannot open. */
    public static final int NO_IMAGE = -1;

    private ScannerEngine() {
    }

    public static int initEngine(Context context, String appKey) {
        return LICENSE_REFUSED;
    }

    public static int decodeImageS(String path) {
        return NO_IMAGE;
    }

    public static int initThreadContext() {
        return 0;
    }

    public static int detectImageS(int context, int imageStruct, int[] corners, int detectType) {
        return 0;
    }

    public static void trimImageS(int context, int imageStruct, int[] corners) {
    }

    public static void encodeImageS(int imageStruct, String path, int quality) {
    }

    public static void releaseImageS(int imageStruct) {
    }

    public static void destroyThreadContext(int context) {
    }
}
