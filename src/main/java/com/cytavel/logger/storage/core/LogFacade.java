/*
 * Static entry points that send log writes and flushes to the shared HelloLogCore instance.
 */
package com.cytavel.logger.storage.core;

public class LogFacade {

    public static void write(String tableSuffix, String content) {
        HelloLogCore.Companion.getInstance().log(tableSuffix, content);
    }

    public static void clear() {
        HelloLogCore.Companion.getInstance().flush();
    }
}
