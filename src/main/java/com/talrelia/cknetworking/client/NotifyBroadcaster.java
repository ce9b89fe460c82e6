/*
 * Turns incoming socket messages into Android ordered broadcasts. Only ReplyProtocol messages are
 * forwarded: their code, message, id and timestamp become intent extras under one fixed action.
 * Receivers must hold the permission given to the constructor; when that is null, no permission is
 * required.
 */
package com.talrelia.cknetworking.client;

import android.content.Context;
import android.content.Intent;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.ReplyProtocol;
import com.talrelia.cknetworking.request.channel.SocketMessageListener;

public class NotifyBroadcaster implements SocketMessageListener {

    private static final String TAG = "NotifyDispatchProxy";

    private final Context context;
    private String permission;

    public NotifyBroadcaster(Context context, String permission) {
        this.context = Preconditions.requireNonNull(context, "context can not be null!");
        this.permission = permission;
    }

    @Override
    public void onMessage(BaseProtocol message) {
        // Any other protocol type is dropped without logging.
        if (!(message instanceof ReplyProtocol)) {
            return;
        }
        ReplyProtocol protocol = (ReplyProtocol)message;
        Intent intent = new Intent();
        intent.setAction("com.talrelia.cksocketkit.socketmanager.action_tcp_notify");
        intent.putExtra("com.talrelia.cksocketkit.socketmanager.notifyCode", protocol.getCode());
        intent.putExtra("com.talrelia.cksocketkit.socketmanager.notifyBody", protocol.getMessage());
        intent.putExtra("com.talrelia.cksocketkit.socketmanager.userId", protocol.getId());
        intent.putExtra("com.talrelia.cksocketkit.socketmanager.timestamp", protocol.getTimestamp());
        // As an ordered broadcast, receivers run one at a time in priority order, and any of them
        // can abort delivery to the rest.
        context.sendOrderedBroadcast(intent, permission);
        Logger.info(TAG, "notifyCode: " + protocol.getCode() + "   " + protocol.toString());
    }
}
