/*
 * Adds two one-character flags after the ServerResponse fields; decode reads them in order and
 * encode writes the first byte of each. Both flags must be set before encode(), because encode
 * reads them without a null check; ProtocolFactory fills them from the connection's encoding and
 * compression values. getEncoding() returns a fixed constant whatever the flags hold, and
 * ReplyProtocol uses it to pick the charset for its text fields.
 */
package com.talrelia.cknetworking.protocol;

import java.io.ByteArrayOutputStream;

public abstract class FlaggedProtocol extends ServerResponse {
    /** 标志位 */
    private String firstFlag;
    private String secondFlag;

    public static final String FLAG_ZERO = "0";
    public static final String FLAG_ONE = "1";

    private static final int FLAG_LENGTH = 1;
    /** 编码方式常量 */
    public static final String ENCODING = "com.dalbelio.service.connection.socket.protocol.EncodeProtocol.UTF8";

    private static final int SECOND_FLAG_LENGTH = 1;

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        int offset = 0;
        offset = super.decode(buffer);
        firstFlag = new String(buffer, offset, FLAG_LENGTH);
        offset += FLAG_LENGTH;
        secondFlag = new String(buffer, offset, SECOND_FLAG_LENGTH);
        offset += SECOND_FLAG_LENGTH;
        return offset;
    }

    /**
     * 获取第一个标志位
     */
    public String getFirstFlag() {
        return firstFlag;
    }

    /**
     * 设置第一个标志位
     */
    public void setFirstFlag(String firstFlag) {
        this.firstFlag = firstFlag;
    }

    /**
     * 获取第二个标志位
     */
    public String getSecondFlag() {
        return secondFlag;
    }

    /**
     * 设置第二个标志位
     */
    public void setSecondFlag(String secondFlag) {
        this.secondFlag = secondFlag;
    }

    @Override
    public byte[] encode() {
        byte[] curencode = super.encode();
        ByteArrayOutputStream output = new ByteArrayOutputStream(curencode.length
                +2);
        output.write(curencode, 0, curencode.length);
        // Only the first byte of each flag string is sent, so a longer flag is cut to one byte and
        // an empty one throws IndexOutOfBoundsException.
        output.write(firstFlag.getBytes(), 0, FLAG_LENGTH);
        output.write(secondFlag.getBytes(), 0, SECOND_FLAG_LENGTH);
        return output.toByteArray();
    }

    /**
     * 获取编码
     */
    public String getEncoding() throws ProtocolException {
        return ENCODING;
    }
}
