/*
 * Holds the switches and shared objects that decide which monitors run; it is built once through
 * the nested Builder and then read through getters. Callers start from newBuilder(), chain
 * setters, then call build(), which copies every builder field into a new APMConfig. APMConfig has
 * no setters, so its values change only by building another one. Native crash monitoring is
 * switched on by a nested config object rather than a flag, and isAllDisable() looks at only some
 * of the flags.
 */
package com.cytavel.apm.matrix.config;

import com.cytavel.apm.matrix.provide.DefaultInfoProvider;
import com.cytavel.apm.matrix.provide.InfoProvider;
import com.cytavel.apm.nativemonitor.NativeCrashMonitorConfig;

import okhttp3.OkHttpClient;

/**
 * Fields are assigned only in Builder.build(); the initializers below matter only for an instance
 * made with new APMConfig() directly.
 */
public final class APMConfig {

    private String envTag;
    private String splashActivity;
    private boolean enableFps;
    private boolean enableNetwork;
    private boolean enablePageLoad;
    private boolean enableStartup;
    private boolean enableCrash;
    private boolean enableAnr;
    private boolean enableEvilMethod;
    private boolean enableColdStartup;
    private boolean enableOOM;
    private boolean enableBattery = false;
    private OkHttpClient okHttpClient;
    private InfoProvider infoProvider;
    private NativeCrashMonitorConfig nativeCrashMonitorConfig;
    private boolean needAgreePolicy = true;
    /**
     * Defaults to false here, but build() overwrites it with the builder's value, which defaults
     * to true.
     */
    private boolean enableSessions = false;
    /**
     * Kept as text; nothing in this class parses or validates it, and the builder default is the
     * empty string.
     */
    private String sessionDurationTime;

    public String getEnvTag() {
        return envTag;
    }

    public String getSplashActivity() {
        return splashActivity;
    }

    public boolean isEnableFps() {
        return enableFps;
    }

    public boolean isEnableNetwork() {
        return enableNetwork;
    }

    public boolean isEnablePageLoad() {
        return enablePageLoad;
    }

    public boolean isEnableStartup() {
        return enableStartup;
    }

    public boolean isEnableCrash() {
        return enableCrash;
    }

    public boolean isEnableBattery() {
        return enableBattery;
    }

    public boolean isEnableNativeCrash() {
        // Null-safe: with no nested config set (the builder default), native crash reports as
        // disabled; otherwise the nested config's isEnable() decides.
        return nativeCrashMonitorConfig != null && nativeCrashMonitorConfig.isEnable();
    }

    /**
     * Returns null when the builder never received a native crash config, so check
     * isEnableNativeCrash() before using it.
     */
    public NativeCrashMonitorConfig nativeCrashConfig() {
        return nativeCrashMonitorConfig;
    }


    public boolean isEnableAnr() {
        return enableAnr;
    }

    public boolean isEnableEvilMethod() {
        return enableEvilMethod;
    }

    public boolean isEnableColdStartup() {
        return enableColdStartup;
    }

    public boolean isEnableOOM() {
        return enableOOM;
    }

    /**
     * True only when all seven of fps, network, page load, startup, crash, ANR and evil method are
     * off; cold startup, OOM, battery, sessions and native crash are not consulted, so a config
     * built with only enableOOM(true) still returns true.
     */
    public boolean isAllDisable() {
        return !enableFps && !enableNetwork && !enablePageLoad && !enableStartup && !enableCrash
                && !enableAnr && !enableEvilMethod;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public InfoProvider getInfoProvider() {
        return infoProvider;
    }

    public boolean needAgreePolicy() {
        return needAgreePolicy;
    }

    public boolean isEnableSessions() {
        return enableSessions;
    }

    public String getSessionDurationTime() {
        return sessionDurationTime;
    }

    /**
     * Mutable staging area: each setter stores its value and returns this so calls chain, and the
     * defaults below are what build() copies for any setter never called.
     */
    public static final class Builder {
        private String envTag = "";
        private String splashActivity = "";
        private boolean enableFps = false;
        private boolean enableNetwork = false;
        private boolean enablePageLoad = false;
        private boolean enableStartup = false;
        private boolean enableCrash = false;
        private boolean enableAnr = false;
        private boolean enableEvilMethod = false;
        private boolean enableBattery = false;
        /**
         * Defaults to true, so the built config reports that policy agreement is needed unless
         * needAgreePolicy(false) is called.
         */
        private boolean needAgreePolicy = true;
        /**
         * Sessions are on by default through the builder, unlike the outer field's initializer.
         */
        private boolean enableSessions = true;
        private String sessionDurationTime = "";
        private boolean enableColdStartup = false;
        private boolean enableOOM = false;
        /**
         * Stays null unless a client is supplied, so callers of getOkHttpClient() must handle
         * null.
         */
        private OkHttpClient okHttpClient = null;
        /**
         * Each builder gets a fresh DefaultInfoProvider, so getInfoProvider() is non-null unless
         * infoProvider(null) is passed.
         */
        private InfoProvider infoProvider = new DefaultInfoProvider();
        private NativeCrashMonitorConfig nativeCrashMonitorConfig;

        /**
         * Private, so newBuilder() is the only way to get a builder.
         */
        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }


        public Builder envTag(String val) {
            envTag = val;
            return this;
        }

        public Builder splashActivity(String val) {
            splashActivity = val;
            return this;

        }

        public Builder enableFps(boolean val) {
            enableFps = val;
            return this;
        }

        public Builder enableNetwork(boolean val) {
            enableNetwork = val;
            return this;
        }

        public Builder enablePageLoad(boolean val) {
            enablePageLoad = val;
            return this;
        }

        public Builder enableStartup(boolean val) {
            enableStartup = val;
            return this;
        }

        public Builder enableCrash(boolean val) {
            enableCrash = val;
            return this;
        }

        public Builder enableAnr(boolean val) {
            enableAnr = val;
            return this;
        }

        public Builder enableEvilMethod(boolean val) {
            enableEvilMethod = val;
            return this;
        }

        public Builder enableColdStartup(boolean val) {
            enableColdStartup = val;
            return this;
        }

        public Builder enableOOM(boolean val) {
            enableOOM = val;
            return this;
        }

        public Builder enableBattery(boolean val) {
            enableBattery = val;
            return this;
        }

        public Builder okHttpClient(OkHttpClient val) {
            okHttpClient = val;
            return this;
        }

        public Builder infoProvider(InfoProvider val) {
            infoProvider = val;
            return this;
        }

        public Builder nativeCrashConfig(NativeCrashMonitorConfig val) {
            nativeCrashMonitorConfig = val;
            return this;
        }

        public Builder needAgreePolicy(boolean val) {
            needAgreePolicy = val;
            return this;
        }

        public Builder enableSessions(boolean val) {
            enableSessions = val;
            return this;
        }

        public Builder sessionDurationTime(String val) {
            sessionDurationTime = val;
            return this;
        }

        /**
         * Each call makes a new APMConfig from the builder's current values, so one builder can
         * produce several configs. The client, info provider and native crash config are assigned
         * by reference, so every config built with them shares those same objects.
         */
        public APMConfig build() {
            APMConfig apmConfig = new APMConfig();
            apmConfig.envTag = envTag;
            apmConfig.splashActivity = splashActivity;

            apmConfig.enableCrash = enableCrash;
            apmConfig.enableFps = enableFps;
            apmConfig.enableNetwork = enableNetwork;
            apmConfig.enablePageLoad = enablePageLoad;
            apmConfig.enableStartup = enableStartup;
            apmConfig.enableAnr = enableAnr;
            apmConfig.enableEvilMethod = enableEvilMethod;

            apmConfig.enableColdStartup = enableColdStartup;
            apmConfig.enableOOM = enableOOM;
            apmConfig.enableBattery = enableBattery;
            apmConfig.needAgreePolicy = needAgreePolicy;
            apmConfig.enableSessions = enableSessions;
            apmConfig.sessionDurationTime = sessionDurationTime;

            apmConfig.okHttpClient = okHttpClient;
            apmConfig.infoProvider = infoProvider;
            apmConfig.nativeCrashMonitorConfig = nativeCrashMonitorConfig;

            return apmConfig;
        }
    }


}
