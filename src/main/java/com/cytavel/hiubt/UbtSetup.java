/*
 * Sends one-off setup events through HiUbtManager: either a SettingsEvent carrying the enable and
 * debug flags, or an AppStartEvent. Both methods need HiUbtManager.init to have run, since
 * getInstance throws otherwise.
 */
package com.cytavel.hiubt;

import android.content.Context;

import com.cytavel.hiubt.internal.events.AppStartEvent;
import com.cytavel.hiubt.internal.events.SettingsEvent;

public class UbtSetup {

    public static void setupWithFlags(Context context, boolean enable, boolean debug) {
        SettingsEvent settingsEvent = new SettingsEvent();
        settingsEvent.setEnabled(enable); //设置是否开启
        settingsEvent.setDebug(debug);
        HiUbtManager.getInstance().trackEvent(settingsEvent);
    }

    public static void setupDefault(Context context) {
        AppStartEvent appStartEvent = new AppStartEvent();
        HiUbtManager.getInstance().trackEvent(appStartEvent);
    }

}
