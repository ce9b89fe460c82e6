/*
 * Default register settings: a fresh uid packet per send, a single attempt, and four seconds to
 * wait for the reply before giving up.
 */
package com.talrelia.cknetworking.register;

import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.ProtocolFactory;

public class DefaultRegisterAdapter implements RegisterAdapter {
    @Override
    public BaseProtocol registerPacket() {
        return ProtocolFactory.createUidProtocol();
    }

    @Override
    public int maxRetries() {
        return 1;
    }

    @Override
    public long retryIntervalMillis() {
        return 4 * 1000;
    }
}
