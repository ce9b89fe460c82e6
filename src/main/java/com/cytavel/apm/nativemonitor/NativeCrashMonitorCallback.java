/*
 * Returning true from onCrashCatch lets the monitor delete the crash dump file.
 */
package com.cytavel.apm.nativemonitor;

public interface NativeCrashMonitorCallback {
    boolean onCrashCatch(NativeCrashInfo info);
}
