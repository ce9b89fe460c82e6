/*
 * Holds private names for the preferences file and the local SO directory.
 */
package com.hb.ride.ocr

object OcrConstants {

    /**
     * SharedPreferences 名称
     */
    private const val PREFS_NAME = "sp2_dynamic_so"

    /**
     * SO 本地目录名称
     */
    private const val SO_DIR_NAME = "oho_ocr_so_dir"
}
