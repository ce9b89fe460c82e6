/*
 * Parses an authentication reply. After the inherited header it reads a status int, a service
 * code, a user id, a client id, a sequence number and a one-byte result flag at fixed offsets.
 * Every remaining byte is treated as the payload. Charset and argument errors are rethrown as
 * ProtocolException.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.constant.CharsetResolver;
import com.talrelia.cknetworking.util.ByteConverter;

import java.io.UnsupportedEncodingException;

/**
 * The auth response
 */
public class AuthResponse extends FlaggedProtocol {
    public static final int INT_FIELD_LENGTH = 4;
    public static final int MESSAGE_LENGTH = 32;
    public static final int CLIENT_ID_LENGTH = 20;
    public static final int SERVICE_CODE_LENGTH = 6;
    protected int statusCode;
    protected String serviceCode;
    protected String userId;
    protected String clientId;
    protected byte resultFlag;
    protected String payload;

    @Override
    public int decode(byte[] bytes) throws ProtocolException {
        // The superclass consumes the header and returns the offset of the status field. The fixed
        // fields span 66 bytes from there, so the flag sits at offset+66 and the payload starts at
        // offset+67.
        int index = super.decode(bytes);
        try {
            String charset = CharsetResolver.charsetFor(this.getEncoding());
            statusCode = ByteConverter.readInt(bytes, index);
            index += INT_FIELD_LENGTH;
            // Decoded with the platform default charset, while the other text fields use the
            // charset resolved above.
            serviceCode = new String(bytes, index, SERVICE_CODE_LENGTH);
            index += SERVICE_CODE_LENGTH;
            // The user id is read with the 32-byte MESSAGE_LENGTH width.
            userId = new String(bytes, index, MESSAGE_LENGTH, charset);
            index += MESSAGE_LENGTH;
            clientId = new String(bytes, index, CLIENT_ID_LENGTH, charset);
            index += CLIENT_ID_LENGTH;
            sequenceNumber = ByteConverter.readInt(bytes, index);
            index += SEQUENCE_FIELD_LENGTH;
            resultFlag = bytes[index];
            index += 1;
            payload = new String(bytes, index, bytes.length - index, charset);
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException("income protocol encode error", e);
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(e);
        }
        // The payload runs to the end of the array, so the whole input counts as consumed.
        return bytes.length;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * A result flag of zero means success; any other value means failure.
     */
    public boolean isSuccess() {
        return resultFlag == 0x0;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String commandCode() {
        return "0002";
    }
}
