/*
 * Callbacks that HLLifecycleChecker calls on lifecycle start and stop events.
 */
package com.cytavel.logger.upload.model;

public interface AppStateListener {
    void onForeground();
    void onBackground();
}
