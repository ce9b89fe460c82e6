/*
 * Serializes an authentication request into a byte array for the wire. The setters enforce the
 * exact character length of each fixed-width field. encode() writes the inherited header, then the
 * fixed-width fields in a set order, the protocol version and the inherited sequence number as
 * 4-byte values, and last a variable-length body. The receiver can find fields only by position,
 * so the write order and the length constants together define the layout.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.util.ByteConverter;

import java.io.ByteArrayOutputStream;

/**
 * The auth request
 */
public class AuthRequest extends FlaggedProtocol {
    /**
     * Field widths in bytes on the wire. encode() writes exactly this many bytes of each field,
     * and the matching setter accepts only strings of this many characters.
     */
    public static final int SYSTEM_CODE_LENGTH = 2;
    public static final int SOURCE_ID_LENGTH = 8;
    public static final int USER_ID_LENGTH = 32;
    public static final int ACCESS_TOKEN_LENGTH = 32;
    public static final int CLIENT_ID_LENGTH = 20;
    public static final int INT_LENGTH = 4;
    public static final int SERVICE_CODE_LENGTH = 6;
    /**
     * The default is the empty string, which is shorter than the field width. Each fixed-width
     * field must therefore be set through its setter before encode() is called, or the stream
     * write fails with an out-of-bounds error.
     */
    protected String accessToken = "";
    protected String systemCode = "";
    protected String sourceId = "";
    protected String userId = "";
    protected String clientId = "";
    protected int protocolVersion = 0x00000001;
    protected String serviceCode = "";
    protected String body = "";

    /**
     * Layout after the header: token 32, system code 2, source id 8, user id 32, client id 20,
     * version 4, service code 6 and sequence 4 bytes. The body therefore starts 108 bytes after
     * the header.
     */
    @Override
    public byte[] encode() {
        byte[] bytes = super.encode();
        ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
        stream.write(bytes, 0, bytes.length);
        // String.getBytes() uses the platform default charset. The setters count characters while
        // these writes count bytes, and the two agree only when each character encodes to a single
        // byte.
        stream.write(accessToken.getBytes(), 0, ACCESS_TOKEN_LENGTH);
        stream.write(systemCode.getBytes(), 0, SYSTEM_CODE_LENGTH);
        stream.write(sourceId.getBytes(), 0, SOURCE_ID_LENGTH);
        stream.write(userId.getBytes(), 0, USER_ID_LENGTH);
        stream.write(clientId.getBytes(), 0, CLIENT_ID_LENGTH);
        // Only the first INT_LENGTH bytes of the ByteConverter.toBytes output are written.
        stream.write(ByteConverter.toBytes(protocolVersion), 0, INT_LENGTH);
        stream.write(serviceCode.getBytes(), 0, SERVICE_CODE_LENGTH);
        // sequenceNumber is inherited and is written between the service code and the body.
        stream.write(ByteConverter.toBytes(sequenceNumber), 0, INT_LENGTH);
        // The body has no length prefix and takes up whatever remains, so it must be the last
        // field written.
        byte[] bodyBytes = body.getBytes();
        stream.write(bodyBytes, 0, bodyBytes.length);
        return stream.toByteArray();
    }

    /**
     * @return access token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Set access token
     *
     * @param token access token, must be 32 characters long
     */
    public void setAccessToken(String token) {
        // Rejects null and any length other than 32 characters, so a bad token fails here instead
        // of producing a misaligned frame in encode().
        if (token == null || token.length() != ACCESS_TOKEN_LENGTH) {
            throw new IllegalArgumentException("access token length must be " + ACCESS_TOKEN_LENGTH);
        }
        this.accessToken = token;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        if (systemCode == null || systemCode.length() != SYSTEM_CODE_LENGTH) {
            throw new IllegalArgumentException("system code length must be " + SYSTEM_CODE_LENGTH);
        }
        this.systemCode = systemCode;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        if (sourceId == null || sourceId.length() != SOURCE_ID_LENGTH) {
            throw new IllegalArgumentException("source id length must be " + SOURCE_ID_LENGTH);
        }
        this.sourceId = sourceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (userId == null || userId.length() != USER_ID_LENGTH) {
            throw new IllegalArgumentException("user id length must be " + USER_ID_LENGTH);
        }
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        if (clientId == null || clientId.length() != CLIENT_ID_LENGTH) {
            throw new IllegalArgumentException("client id length must be " + CLIENT_ID_LENGTH);
        }
        this.clientId = clientId;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Not validated; any int is written as four bytes.
     */
    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        if (serviceCode == null || serviceCode.length() != SERVICE_CODE_LENGTH) {
            throw new IllegalArgumentException("serviceCode is length must be: " + SERVICE_CODE_LENGTH);
        }
        this.serviceCode = serviceCode;
    }

    public String getBody() {
        return body;
    }

    /**
     * Accepts any string, but a null body would make encode() throw when it calls getBytes().
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Command code that identifies this message type; AuthResponse returns "0002".
     */
    @Override
    public String commandCode() {
        return "0001";
    }

    /**
     * Returns true, whereas ServerResponse's default returns false.
     */
    @Override
    public boolean requiresAuth() {
        return true;
    }
}
