/*
 * Holds a set of boolean flags and numeric settings as one mutable object whose setters each
 * return the same instance, so calls can be chained. Three setters clamp their input into a range,
 * and the rest store what they are given unchanged. The margins object is created lazily on first
 * set or read and is handed out by reference, so edits through it change these options. equals
 * compares a fixed subset of fields plus the margins, and clone builds a fresh instance through
 * copy, which gives the copy its own margins object.
 */
package com.amap.sctx.driver;

public final class DriverOptions implements Cloneable {

    private boolean enableVoice = false;
    private boolean autoZoom = true;
    private boolean showCompass = true;
    private boolean keepScreenOn = true;
    private boolean showLaneInfo = false;

    private boolean rerouteEnabled = true;
    private boolean followMode = true;
    private boolean simulateMode = false;
    /**
     * No setter or getter exists for this; only equals and copy touch it, and copy takes it from
     * another instance, so within this class it stays 1.
     */
    private int zoomLevel = 1;
    private boolean nightMode = false;
    /**
     * 毫秒，最小 3000
     */
    private int requestTimeout = 10000;
    /**
     * 毫秒，范围 50-1000
     */
    private int updateIntervalMs = 200;
    /**
     * Stored as given with no range check, so zero or negative values are kept.
     */
    private int maxRetries = 10;

    /**
     * Unlike requestTimeout this has no floor; any int is stored.
     */
    private int routeTimeout = 10000;

    private int colorStyle = 0;

    /**
     * 范围 50-1000
     */
    private float detectionRange = 200f;

    private boolean fullScreen = false;
    /**
     * Null until setMargins or getMargins first runs, and equals treats a null margins as
     * different from a created one even when the latter holds only default values.
     */
    private Margins margins;


    public final DriverOptions setEnableVoice(boolean enableVoice) {
        this.enableVoice = enableVoice;
        return this;
    }

    public final boolean isEnableVoice() {
        return enableVoice;
    }

    public final DriverOptions setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
        return this;
    }

    public final boolean isAutoZoom() {
        return autoZoom;
    }

    public final DriverOptions setShowCompass(boolean showCompass) {
        this.showCompass = showCompass;
        return this;
    }

    public final boolean isShowCompass() {
        return showCompass;
    }

    public final DriverOptions setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        return this;
    }

    public final boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public final DriverOptions setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public final boolean isNightMode() {
        return nightMode;
    }

    public final DriverOptions setRequestTimeout(int timeout) {
        // Floor only: setRequestTimeout(1000) stores 3000, while 15000 is kept because there is no
        // upper limit.
        this.requestTimeout = Math.max(3000, timeout);
        return this;
    }

    public final int getRequestTimeout() {
        return requestTimeout;
    }

    public final DriverOptions setUpdateIntervalMs(int updateIntervalMs) {
        // Clamps into 50..1000: 20 gives max(50, 20) = 50, 5000 gives min(5000, 1000) = 1000, and
        // 300 is kept.
        this.updateIntervalMs = Math.max(50, Math.min(updateIntervalMs, 1000));
        return this;
    }

    public final int getUpdateIntervalMs() {
        return updateIntervalMs;
    }

    public final DriverOptions setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public final int getMaxRetries() {
        return maxRetries;
    }

    public final DriverOptions setMargins(int left, int top, int right, int bottom) {
        // The existing object is reused rather than replaced, so a Margins reference obtained
        // earlier from getMargins sees these new values.
        if (this.margins == null) {
            this.margins = new Margins();
        }
        this.margins.setLeft(left);
        this.margins.setTop(top);
        this.margins.setRight(right);
        this.margins.setBottom(bottom);
        return this;
    }

    public final Margins getMargins() {
        // Creates default margins on first read, so calling the getter alone changes the outcome
        // of equals against an instance whose margins were never touched.
        if (this.margins == null) {
            this.margins = new Margins();
        }
        return this.margins;
    }

    public final DriverOptions setRouteTimeout(int routeTimeout) {
        this.routeTimeout = routeTimeout;
        return this;
    }

    public final int getRouteTimeout() {
        return this.routeTimeout;
    }

    public final DriverOptions setRerouteEnabled(boolean rerouteEnabled) {
        this.rerouteEnabled = rerouteEnabled;
        return this;
    }

    public final boolean isRerouteEnabled() {
        return this.rerouteEnabled;
    }

    public final DriverOptions setFollowMode(boolean followMode) {
        this.followMode = followMode;
        return this;
    }

    public final boolean isFollowMode() {
        return this.followMode;
    }

    public final DriverOptions setSimulateMode(boolean simulateMode) {
        this.simulateMode = simulateMode;
        return this;
    }

    public final boolean isSimulateMode() {
        return this.simulateMode;
    }

    public final DriverOptions setShowLaneInfo(boolean showLaneInfo) {
        this.showLaneInfo = showLaneInfo;
        return this;
    }

    public final boolean isShowLaneInfo() {
        return this.showLaneInfo;
    }

    public final DriverOptions setColorStyle(int style) {
        this.colorStyle = style;
        return this;
    }

    public final int getColorStyle() {
        return this.colorStyle;
    }

    public final DriverOptions setFullScreen(boolean isFullScreen) {
        this.fullScreen = isFullScreen;
        return this;
    }

    public final boolean isFullScreen() {
        return this.fullScreen;
    }


    public final float getDetectionRange() {
        return this.detectionRange;
    }

    public final DriverOptions setDetectionRange(float detectionRange) {
        // Example: 20f becomes 50f and 1500f becomes 1000f; NaN fails both comparisons and is
        // stored as is.
        if (detectionRange < 50f) {
            detectionRange = 50f;
        }
        if (detectionRange > 1000f) {
            detectionRange = 1000f;
        }
        this.detectionRange = detectionRange;
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The class is final, so this check accepts exactly DriverOptions instances.
        if (obj instanceof DriverOptions) {
            DriverOptions driverOptions = (DriverOptions) obj;
            // keepScreenOn and fullScreen are not among the fields checked here or below, so
            // instances differing only in those compare equal.
            if (this.enableVoice != driverOptions.enableVoice || this.rerouteEnabled != driverOptions.rerouteEnabled || this.showLaneInfo != driverOptions.showLaneInfo || this.nightMode != driverOptions.nightMode || this.autoZoom != driverOptions.autoZoom) {
                return false;
            }
            if (this.showCompass != driverOptions.showCompass || this.simulateMode != driverOptions.simulateMode || this.routeTimeout != driverOptions.routeTimeout || this.updateIntervalMs != driverOptions.updateIntervalMs || this.detectionRange != driverOptions.detectionRange || this.requestTimeout != driverOptions.requestTimeout || this.zoomLevel != driverOptions.zoomLevel || this.maxRetries != driverOptions.maxRetries) {
                return false;
            }
            Margins margins = this.margins;
            // Margins.equals returns false for null, so this also rejects the case where only the
            // other side has no margins.
            if (margins != null && !margins.equals(driverOptions.margins)) {
                return false;
            }
            // Covers the remaining mixed case: this side has no margins but the other does.
            if ((this.margins == null && driverOptions.margins != null) || this.colorStyle != driverOptions.colorStyle) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Returns the result of copy without calling Object.clone, so this override never throws
        // the declared exception itself.
        return copy();
    }

    private DriverOptions copy() {
        try {
            DriverOptions driverOptions = new DriverOptions();
            driverOptions.enableVoice = this.enableVoice;
            driverOptions.rerouteEnabled = this.rerouteEnabled;
            driverOptions.routeTimeout = this.routeTimeout;
            driverOptions.showLaneInfo = this.showLaneInfo;
            driverOptions.nightMode = this.nightMode;
            driverOptions.requestTimeout = this.requestTimeout;
            driverOptions.showCompass = this.showCompass;
            driverOptions.simulateMode = this.simulateMode;
            driverOptions.updateIntervalMs = this.updateIntervalMs;
            driverOptions.detectionRange = this.detectionRange;
            driverOptions.autoZoom = this.autoZoom;
            driverOptions.zoomLevel = this.zoomLevel;
            driverOptions.maxRetries = this.maxRetries;
            // The margins are copied through Margins.copy, so the two instances never share one
            // Margins object.
            driverOptions.margins = this.margins == null ? null : this.margins.copy();
            return driverOptions;
        } catch (Throwable unused) {
            return new DriverOptions();
        }
    }
}
