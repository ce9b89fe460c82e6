/*
 * Declares a single-method callback, so callers can supply it as a lambda.
 */
package com.cytavel.hlog;

import java.util.List;

/**
 * Receives the sealed log bundles that HLog.retrieveLogs found, on HLog's worker thread.
 */
public interface OnLogsRetrievedListener {
    void onLogsRetrieved(List<LogBundle> logGroups);
}
