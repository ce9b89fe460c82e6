/*
 * Writes one fixed debug message to the Android log under the tag hotfix.
 */
package com.cytavel.hotfix;

import android.util.Log;

public class HotfixLogger {
    public static void logHotfixMessage() {
        Log.d("hotfix", "app icon - walk me...");
    }
}
