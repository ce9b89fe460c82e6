/*
 * Decodes a response whose tail holds a 32-byte request id and a sequence number. Then come a
 * two-digit decimal body length followed by the body, and a one-digit decimal extra length
 * followed by the extra text. Decoding stops early and returns the offset reached when a length is
 * missing, unparsable or not positive.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.util.ByteConverter;

/**
 * Extended response
 */
public class ExtendedResponse extends ServerResponse {
    public static final int LENGTH_FIELD_SIZE = 2;
    public static final int STATUS_FIELD_SIZE = 1;
    public static final int SESSION_ID_SIZE = 32;
    protected String requestId;
    protected String body = "";
    protected int bodyLength = 0;
    protected int extraLength = 0;
    protected String extra = "";

    @Override
    public int decode(byte[] bytes) throws ProtocolException {
        int index = super.decode(bytes);
        requestId = new String(bytes, index, SESSION_ID_SIZE);
        index += SESSION_ID_SIZE;
        sequenceNumber = ByteConverter.readInt(bytes, index);
        index += SEQUENCE_FIELD_LENGTH;
        try {
            // The length is written as ASCII digits, so "12" means a 12-byte body. On a parse
            // failure or short input the index does not advance and bodyLength keeps its prior
            // value.
            bodyLength = Integer.parseInt(new String(bytes, index, LENGTH_FIELD_SIZE));
            index += LENGTH_FIELD_SIZE;
        } catch (Throwable ignore) {
        }
        if (bodyLength <= 0) {
            return index;
        }
        body = new String(bytes, index, bodyLength);
        index += bodyLength;
        try {
            // This length is a single digit, so the extra text is at most 9 bytes long.
            extraLength = Integer.parseInt(new String(bytes, index, STATUS_FIELD_SIZE));
            index += STATUS_FIELD_SIZE;
        } catch (Throwable ignore) {
        }
        if (extraLength <= 0) {
            return index;
        }
        extra = new String(bytes, index, extraLength);
        return index + extraLength;
    }

    public String getBody() {
        return body;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String commandCode() {
        return "0007";
    }
}
