/*
 * Adds a 32-byte user identifier and a 4-byte sequence number after the ServerResponse fields, in
 * the same order for encoding and decoding. decode returns the offset just past these fields so
 * AppIdProtocol can continue from there. setUid must be called before encode(), since encode reads
 * the uid without a null check.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.ByteConverter;

import java.io.ByteArrayOutputStream;

/**
 * 携带用户标识的协议
 */
public class UidProtocol extends ServerResponse {

    public static final int UID_LENGTH = 32;

    /**
     * 用户标识
     */
    protected String uid;

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        int offset = 0;
        offset = super.decode(buffer);
        uid = new String(buffer, offset, UID_LENGTH);
        offset += UID_LENGTH;
        sequenceNumber = ByteConverter.bytesToInt(buffer, offset);
        offset += 4;

        return offset;
    }

    @Override
    public byte[] encode() {
        byte[] superBuffer = super.encode();
        ByteArrayOutputStream output = new ByteArrayOutputStream(superBuffer.length + UID_LENGTH + 4);
        output.write(superBuffer, 0, superBuffer.length);
        // 用户标识
        output.write(uid.getBytes(), 0, UID_LENGTH);
        // 序列号
        output.write(ByteConverter.intToBytes(sequenceNumber), 0, 4);
        return output.toByteArray();
    }

    /**
     * 设置用户标识
     */
    public void setUid(String uid) {
        // Rejects null and any length other than 32; ProtocolFactory turns that exception into a
        // null result.
        if (uid == null || uid.length() != UID_LENGTH) {
            throw new IllegalArgumentException("uid length must be " + UID_LENGTH);
        }
        this.uid = uid;
        Logger.log("", "send ======= uid -> " + uid);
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
