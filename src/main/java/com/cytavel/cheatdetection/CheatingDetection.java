/*
 * Counts emulator signs in one pass over five groups of build properties and one group of files.
 * Each group adds at most one, so the report's count runs from 0 to 6, and the caller decides what
 * count is enough. The singleton holds no state, and each call reads the values afresh.
 */
package com.cytavel.cheatdetection;

import android.os.Build;

import java.io.File;

/**
 * Looks for signs that the app runs on an emulator: the build's fingerprint, model, maker,
 * hardware and product names of the stock emulators, and the emulator's pipe and driver files.
 */
public final class CheatingDetection {

    private static final CheatingDetection INSTANCE = new CheatingDetection();

    /**
     * Any one of these files existing is enough: the loop stops at the first hit, so together they
     * count as a single sign.
     */
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so"};

    private CheatingDetection() {
    }

    public static CheatingDetection getInstance() {
        return INSTANCE;
    }

    public EmulatorReport detectEmulator() {
        int suspects = 0;
        // Within a group either name counts only once; for example, a fingerprint holding both
        // generic and emulator adds 1, not 2.
        if (contains(Build.FINGERPRINT, "generic") || contains(Build.FINGERPRINT, "emulator")) suspects++;
        if (contains(Build.MODEL, "emulator") || contains(Build.MODEL, "android sdk built for")) suspects++;
        if (contains(Build.MANUFACTURER, "genymotion")) suspects++;
        if (contains(Build.HARDWARE, "goldfish") || contains(Build.HARDWARE, "ranchu")) suspects++;
        if (contains(Build.PRODUCT, "sdk") || contains(Build.PRODUCT, "emulator")) suspects++;
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                suspects++;
                break;
            }
        }
        return new EmulatorReport(suspects);
    }

    private static boolean contains(String value, String sign) {
        // A null property counts as absent. Matching is case-insensitive only because the value is
        // lowered, so signs must be written in lower case.
        return value != null && value.toLowerCase().contains(sign);
    }

    /** How many of the signs were found. */
    public static final class EmulatorReport {
        private final int suspectCount;

        EmulatorReport(int suspectCount) {
            this.suspectCount = suspectCount;
        }

        public int getSuspectCount() {
            return suspectCount;
        }
    }
}
