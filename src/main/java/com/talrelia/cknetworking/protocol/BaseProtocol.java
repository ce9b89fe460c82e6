/*
 * Writes and checks the fixed six-byte header that starts each message. The header is the two
 * version characters "00" followed by the four-character code each subclass returns from
 * commandCode(). Subclasses append their fields after super.encode() and start reading at the
 * offset super.decode() returns.
 */
package com.talrelia.cknetworking.protocol;

import java.io.ByteArrayOutputStream;

public abstract class BaseProtocol implements ProtocolCodec {

    public static final int VERSION_LENGTH = 2;
    public static final int COMMAND_LENGTH = 4;
    public static final String VERSION = "00";

    /**
     * Returns null for buffers shorter than six bytes; otherwise it returns bytes 2 to 5 as a
     * string, e.g. "000003..." gives "0003".
     */
    public static String parseCommandCode(byte[] buffer) {
        if (buffer.length < VERSION_LENGTH + COMMAND_LENGTH) {
            return null;
        }
        return new String(buffer, VERSION_LENGTH, COMMAND_LENGTH);
    }

    @Override
    public byte[] encode() {
        ByteArrayOutputStream output = new ByteArrayOutputStream(VERSION_LENGTH + COMMAND_LENGTH);
        // 协议版本
        output.write(VERSION.getBytes(), 0, VERSION_LENGTH);
        // 命令代码
        output.write(this.commandCode().getBytes(), 0, COMMAND_LENGTH);
        return output.toByteArray();
    }

    @Override
    public int decode(byte[] buffer) throws ProtocolException {
        int offset = 0;
        String ver = new String(buffer, offset, VERSION_LENGTH);
        if (!ver.equals(VERSION)) {
            throw new ProtocolException("income protocol ver error, ver = " + ver);
        }
        offset += VERSION_LENGTH;
        // The command code is skipped, not checked, so decode returns 6 whatever code the buffer
        // holds.
        offset += COMMAND_LENGTH;
        return offset;
    }
}
