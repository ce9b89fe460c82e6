/*
 * Decodes the server's reply once a request has been handled. After the flag fields it reads, in
 * order, a 4-byte code, a 32-byte id, an 8-byte timestamp and a 4-byte sequence number, then takes
 * every remaining byte as the message text. Text fields use the charset CharsetResolver returns
 * for getEncoding(). The whole buffer is consumed, so decode returns buffer.length.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.constant.CharsetResolver;
import com.talrelia.cknetworking.util.ByteConverter;

import java.io.UnsupportedEncodingException;

/**
 * 服务器请求处理完成后的回复协议
 *
 */
public class ReplyProtocol extends FlaggedProtocol {

    public static final int CODE_LENGTH = 4;
    public static final int TIMESTAMP_LENGTH = 8;
    public static final int ID_LENGTH = 32;

    private String code;
    private String id;
    private Long timestamp;
    private String message;

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        int offset = 0;
        offset = super.decode(buffer);
        try {
            String charset = CharsetResolver.charsetFor(getEncoding());
            code = new String(buffer, offset, CODE_LENGTH, charset);
            offset += CODE_LENGTH;
            id = new String(buffer, offset, ID_LENGTH, charset);
            offset += ID_LENGTH;
            timestamp = ByteConverter.bytesToLong(buffer, offset);
            offset += TIMESTAMP_LENGTH;
            sequenceNumber = ByteConverter.bytesToInt(buffer, offset);
            offset += 4;
            // The message is whatever is left: with a parent offset P the message starts at P+48,
            // so a buffer of P+60 bytes yields a 12-byte message.
            int messageLength = buffer.length - offset;
            message = new String(buffer, offset, messageLength, charset);
        } catch (UnsupportedEncodingException e) {
            // Charset and argument errors are rethrown as ProtocolException, which ProtocolDecoder
            // logs before returning null.
            throw new ProtocolException("income protocol encode error", e);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(e);
        }
        return buffer.length;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getMessage(){
        return message;
    }
    @Override
    public String commandCode() {
        return "0003";
    }

}
