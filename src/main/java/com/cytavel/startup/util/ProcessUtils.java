/*
 * Decides whether the current process is the app's main process by comparing its process name with
 * the package name. It also holds a reader that takes the process name from /proc.
 */
package com.cytavel.startup.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessUtils {

    private static String processName;

    public static boolean isMainProcess(Context context) {
        String processName = ProcessNameUtils.getProcessName(context);
        // A name containing a colon counts as a secondary process and gives false. A null name
        // also gives false.
        if (processName != null && processName.contains(":")) {
            return false;
        }
        return processName != null ? processName.equals(context.getPackageName()) : false;
    }

    private static String readProcessName() {
        BufferedReader reader = null;
        try {
            // cmdline holds the command line with NUL separators. ISO-8859-1 maps each byte to
            // exactly one char.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            // Stops at the first NUL, where read returns 0, or at end of stream, where it returns
            // -1. Only the first argument, the process name, is kept.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Throwable e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // Any failure to open or read the file gives null.
        return null;
    }
}
