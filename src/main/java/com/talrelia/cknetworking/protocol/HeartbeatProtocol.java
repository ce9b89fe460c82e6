/*
 * Keep-alive message: it encodes only the six-byte header with command "0000", and decoding
 * consumes the whole buffer unchecked.
 */
package com.talrelia.cknetworking.protocol;

/**
 * 心跳协议
 *
 */
public class HeartbeatProtocol extends BaseProtocol {

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        return buffer.length;
    }

    @Override
    public String commandCode() {
        return "0000";
    }
}
