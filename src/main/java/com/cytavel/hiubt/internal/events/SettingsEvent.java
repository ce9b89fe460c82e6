/*
 * Starts with only categoryId hiubt; each setter adds its flag as "true" or "false", and calling
 * it again overwrites the value.
 */
package com.cytavel.hiubt.internal.events;

import com.cytavel.hiubt.event.BaseUbtEvent;

/**
 * Reports the tracker's settings when the app comes to the foreground.
 */
public class SettingsEvent extends BaseUbtEvent {

    public SettingsEvent() {
        super("settings", "hiubt");
    }

    public void setEnabled(boolean enabled) {
        putDetailProperty("enabled", String.valueOf(enabled));
    }

    public void setDebug(boolean debug) {
        putDetailProperty("debug", String.valueOf(debug));
    }
}
