/*
 * Builds the client's notification to the server. After the ServerResponse fields it writes a
 * 4-byte notify code, a 32-byte user id and a 4-byte sequence number. Both setters check exact
 * lengths and throw IllegalArgumentException otherwise. Both must run before encode(), which reads
 * the fields without null checks.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.util.ByteConverter;

import java.io.ByteArrayOutputStream;

/**
 * 用户通知协议
 *
 */
public class UserNotifyProtocol extends ServerResponse {

    private static final int USER_ID_LENGTH = 32;
    private static final int NOTIFY_CODE_LENGTH = 4;

    /** 通知代码 */
    private String notifyCode;
    /** 用户 ID */
    private String userId;

    @Override
    public byte[] encode() {
        // 46 is only a starting capacity; the stream grows as needed if the parent's bytes make
        // the message longer.
        ByteArrayOutputStream output = new ByteArrayOutputStream(46);

        byte[] superBuffer = super.encode();
        output.write(superBuffer, 0, superBuffer.length);
        output.write(notifyCode.getBytes(), 0, NOTIFY_CODE_LENGTH);
        output.write(userId.getBytes(), 0, USER_ID_LENGTH);
        output.write(ByteConverter.intToBytes(sequenceNumber), 0, 4);

        return output.toByteArray();
    }

    @Override
    public String commandCode() {
        return "0004";
    }

    public void setNotifyCode(String notifyCode){
        if (notifyCode == null || notifyCode.length() != NOTIFY_CODE_LENGTH) {
            throw new IllegalArgumentException("notify code length must be " + NOTIFY_CODE_LENGTH);
        }
        this.notifyCode = notifyCode;
    }

    public void setUserId(String userId){
        if (userId == null || userId.length() != USER_ID_LENGTH) {
            throw new IllegalArgumentException("userId length must be " + USER_ID_LENGTH);
        }
        this.userId = userId;
    }
}
