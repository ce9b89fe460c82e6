/*
 * Callback that receives each LoggerModel record, registered through
 * HiUbtManager.addLoggerListener.
 */
package com.cytavel.hiubt;

import com.cytavel.hiubt.proto.JYUbtPb;

public interface LoggerListener {

    void onLogEvent(JYUbtPb.LoggerModel logEvent);
}
