/*
 * Callbacks for activity lifecycle messages, each getting the raw Message whose obj carries the
 * activity's record or token.
 */
package com.cytavel.startupprotect.crash.hook;

import android.os.Message;

public interface LaunchMessageHandler {
    void handleLaunchActivity(Message msg);

    void handlePauseActivity(Message msg);

    void handleStopActivity(Message msg);

    void handleDestroyActivity(Message msg);

}
