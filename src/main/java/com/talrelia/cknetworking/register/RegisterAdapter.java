/*
 * Lets a caller choose the register packet, the attempt limit and the wait between attempts.
 */
package com.talrelia.cknetworking.register;

import com.talrelia.cknetworking.protocol.BaseProtocol;

public interface RegisterAdapter {
    /**
     * 注册信息
     */
    BaseProtocol registerPacket();

    int maxRetries();

    long retryIntervalMillis();
}
