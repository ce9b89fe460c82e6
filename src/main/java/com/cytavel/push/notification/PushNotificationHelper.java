/*
 * Packs the message extras and the channel name under EXTRA_CONTENT and EXTRA_CHANNEL into an
 * ACTION_NOTIFICATION_OPENED intent, then sends it as a broadcast that only this app's package can
 * receive.
 */
package com.cytavel.push.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a tapped notification to the app: the message extras go out as the
 * "cytavel.notification.opened" broadcast, which the app's receiver declared for that action turns
 * into opening the app.
 */
public class PushNotificationHelper {
    public static final String ACTION_NOTIFICATION_OPENED = "cytavel.notification.opened";
    public static final String EXTRA_CONTENT = "content_notification_msg";
    public static final String EXTRA_CHANNEL = "push_channel";

    private PushNotificationHelper() {
    }

    public static void handleOpen(Context context, String extras, String channelName) {
        // The receiver must read the same two extra keys that are set below.
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        // The receiver is not exported: the broadcast names this app's package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONTENT, extras);
        intent.putExtra(EXTRA_CHANNEL, channelName);
        // sendBroadcast is asynchronous, so handleOpen returns before any receiver runs.
        context.sendBroadcast(intent);
    }
}
