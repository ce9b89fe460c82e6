/*
 * Static entry point holding the Application and an enabled flag. init stores the application
 * before it starts PushRegister, and PushReporter treats a null application as not yet started.
 */
package com.cytavel.push;

import android.app.Application;

import com.cytavel.push.jpush.PushRegister;

/**
 * Entry of the push module: init keeps the application and starts the push SDKs (PushRegister);
 * setEnabled switches the module's logging and delivery on for a logged-in user.
 */
public class PushClient {
    private static Application application;
    private static boolean enabled;

    public static void init(Application app) {
        application = app;
        PushRegister.getInstance().init();
    }

    public static void setEnabled(boolean enable) {
        // The flag is only stored here; within this class only isEnabled reads it.
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Application getApplication() {
        return application;
    }
}
