/*
 * Extends the user-identifier message with a 4-byte application number placed after everything
 * UidProtocol writes. Encoding builds the parent bytes first and then appends the number. Decoding
 * lets the parent consume its fields and reads the number at the offset it returns, so both
 * directions keep the same order.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.ByteConverter;

import java.io.ByteArrayOutputStream;

/**
 * 携带应用编号和用户ID的协议
 */
public class AppIdProtocol extends UidProtocol {

    public static final int APP_ID_LENGTH = 4;

    /**
     * 应用编号
     */
    protected int appId;

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        int offset = super.decode(buffer);
        // Reads the number at the offset UidProtocol returned, so the four bytes must sit right
        // after the sequence number.
        appId = ByteConverter.bytesToInt(buffer, offset);
        offset += APP_ID_LENGTH;
        return offset;
    }

    @Override
    public byte[] encode() {
        byte[] superBuffer = super.encode();
        ByteArrayOutputStream output = new ByteArrayOutputStream(superBuffer.length + APP_ID_LENGTH);
        output.write(superBuffer, 0, superBuffer.length);
        output.write(ByteConverter.intToBytes(appId), 0, APP_ID_LENGTH);
        return output.toByteArray();
    }

    /**
     * 设置应用编号
     */
    public void setAppId(int appId) {
        this.appId = appId;
        Logger.log("", "send ======= appid -> " + appId + " length: " + 4);
    }

    @Override
    public String commandCode() {
        return "0005";
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }
}
