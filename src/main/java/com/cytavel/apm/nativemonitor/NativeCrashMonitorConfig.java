/*
 * Settings for NativeCrashMonitor, made only through the Builder from
 * newNativeCrashMonitorConfig(): chained setters, then build(). The Builder's fields have no
 * initializers, and the private constructor copies all seven of them. Any option left unset
 * therefore ends up false, 0 or null, replacing this class's own defaults. For example, building
 * with only enable(true) gives dumpLogcat false and dumpLogcatMaxLines 0.
 */
package com.cytavel.apm.nativemonitor;

import androidx.annotation.Keep;

public class NativeCrashMonitorConfig {
    private boolean enable;
    private boolean dumpLogcat = true;
    private int dumpLogcatMaxLines = 200;
    private boolean nativeDumpAllThreads = false;
    private int nativeDumpAllThreadCountMax = 10;
    private String nativeCrashSaveDir;
    private ILogger logger;

    /**
     * Every field is overwritten here, so the initializer values above never reach a caller.
     */
    private NativeCrashMonitorConfig(Builder builder) {
        enable = builder.enable;
        dumpLogcat = builder.dumpLogcat;
        dumpLogcatMaxLines = builder.dumpLogcatMaxLines;
        nativeCrashSaveDir = builder.nativeCrashSaveDir;
        logger = builder.logger;
        nativeDumpAllThreads = builder.nativeDumpAllThreads;
        nativeDumpAllThreadCountMax = builder.nativeDumpAllThreadCountMax;
    }

    public static Builder newNativeCrashMonitorConfig() {
        return new Builder();
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isDumpLogcat() {
        return dumpLogcat;
    }

    public int getDumpLogcatMaxLines() {
        return dumpLogcatMaxLines;
    }

    public String getNativeCrashSaveDir() {
        return nativeCrashSaveDir;
    }

    public ILogger getLogger() {
        return logger;
    }

    public boolean isNativeDumpAllThreads() {
        return nativeDumpAllThreads;
    }

    public int getNativeDumpAllThreadCountMax() {
        return nativeDumpAllThreadCountMax;
    }

    /**
     * Returned setters allow chaining. Each field starts as false, 0 or null.
     */
    @Keep
    public static final class Builder {
        private boolean enable;
        private boolean dumpLogcat;
        private int dumpLogcatMaxLines;
        private boolean nativeDumpAllThreads;
        private int nativeDumpAllThreadCountMax;
        private String nativeCrashSaveDir;
        private ILogger logger;

        private Builder() {
        }

        /**
         * Each call makes a new config from the current values, so later setter calls do not
         * change configs that were already built.
         */
        public NativeCrashMonitorConfig build() {
            return new NativeCrashMonitorConfig(this);
        }

        public Builder enable(boolean val) {
            enable = val;
            return this;
        }

        public Builder dumpLogcat(boolean val) {
            dumpLogcat = val;
            return this;
        }

        /**
         * Zero or a negative value means getLogcatText's loop appends no lines.
         */
        public Builder dumpLogcatMaxLines(int val) {
            dumpLogcatMaxLines = val;
            return this;
        }

        /**
         * A null or empty value makes the monitor use <filesDir>/kylin_crash.
         */
        public Builder nativeCrashSaveDir(String val) {
            nativeCrashSaveDir = val;
            return this;
        }

        public Builder logger(ILogger val) {
            logger = val;
            return this;
        }

        public Builder nativeDumpAllThreads(boolean val) {
            nativeDumpAllThreads = val;
            return this;
        }

        public Builder nativeDumpAllThreadCountMax(int val) {
            nativeDumpAllThreadCountMax = val;
            return this;
        }
    }
}
