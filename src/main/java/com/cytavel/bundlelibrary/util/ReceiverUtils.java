/*
 * Registers broadcast receivers behind a permission string read from the bundle config provider.
 * Only senders holding that permission can reach the receiver. Both public helpers go through
 * registerReceiverWithPermission.
 */
package com.cytavel.bundlelibrary.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.cytavel.bundlelibrary.BundleConfigHolder;
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver;

public class ReceiverUtils {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        String permission = BundleConfigHolder.INSTANCE.getProvider().getTitle();
        registerReceiverWithPermission(context, receiver, filter, permission);
    }

    public static void registerDefaultReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = BaseReceiver.createTcpFilter();
        // The default variant uses the provider's description as the permission, where
        // registerReceiver uses its title.
        String permission = BundleConfigHolder.INSTANCE.getProvider().getDescription();
        registerReceiverWithPermission(context, receiver, filter, permission);
    }

    public static void registerReceiverWithPermission(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission) {
        // A null scheduler makes onReceive run on the main thread.
        context.registerReceiver(receiver, filter, permission, null);
    }
}
