/*
 * Build constants for the scan module: package name and a release, non-debug flag.
 */
package com.cytavel.scancode;

public final class ScanConfig {
    public static final String packageName = "com.cytavel.scancode";
    public static final String buildType = "release";
    public static final boolean isDebug = false;
}
