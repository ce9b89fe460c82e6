/*
 * Keeps a process-wide Logger in a static field, starting as a LegacyLogger, and forwards database
 * setup to DatabaseInitializer with a Context.
 */
package com.cytavel.android.component.environment2;

import android.content.Context;

import com.cytavel.android.component.database.DatabaseInitializer;
import com.cytavel.android.component.logger.core.LegacyLogger;
import com.cytavel.android.component.logger.core.Logger;

public class EnvironmentManager {

    private static Logger logger = new LegacyLogger("HLEnvironmentManager::");


    public static void init(Context context) {
        DatabaseInitializer.init(context);
    }


    public static void enableLogging() {
        getLogger().setEnabled(true);
    }


    public static void disableLogging() {
        // Clears the logger's enabled flag.
        getLogger().setEnabled(false);
    }


    /**
     * Replaces the shared logger for every later getLogger, enableLogging and disableLogging call.
     */
    public static void setLogger(Logger l) {
        logger = l;
    }


    public static Logger getLogger() {
        return logger;
    }

}
