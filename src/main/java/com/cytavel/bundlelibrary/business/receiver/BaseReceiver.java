/*
 * Shares the long connection's notify action and a ready-made IntentFilter for it among the
 * library's BroadcastReceiver subclasses.
 */
package com.cytavel.bundlelibrary.business.receiver;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Base of the library's broadcast receivers; createTcpFilter gives the filter of the long
 * connection's notify broadcast that the default receivers listen on.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
    public static final String ACTION_TCP_NOTIFY = "com.talrelia.cksocketkit.socketmanager.action_tcp_notify";

    /**
     * Each call returns a new filter holding only this action, so a caller can add actions without
     * affecting other receivers.
     */
    public static IntentFilter createTcpFilter() {
        return new IntentFilter(ACTION_TCP_NOTIFY);
    }
}
