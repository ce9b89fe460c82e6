/*
 * Callback that receives one incoming protocol message.
 */
package com.talrelia.cknetworking.request.channel;

import com.talrelia.cknetworking.protocol.BaseProtocol;

public interface SocketMessageListener {
    void onMessage(BaseProtocol message);
}
