/*
 * Reads one framed message from a SocketConnection and turns it into a protocol object. A frame is
 * an 8-byte length prefix, then a body of that many bytes whose header names the command. The code
 * selects a class from a static code-to-class table; that class is instantiated reflectively and
 * asked to decode the body. Unknown codes, rejected lengths and decode errors give null, while
 * errors from reading the connection propagate to the caller.
 */
package com.talrelia.cknetworking.protocol;

import android.text.TextUtils;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.request.channel.SocketConnection;
import com.talrelia.cknetworking.util.ByteConverter;

import java.util.HashMap;
import java.util.Map;

public class ProtocolDecoder {

    private static final String TAG = "ProtocolDecoder";

    /**
     * Static but filled in the constructor, which the singleton holder runs once. An incoming
     * "0005" always decodes as UidProtocol, not AppIdProtocol.
     */
    private static Map<String, Class> commandClasses = new HashMap<>();

    public ProtocolDecoder() {
        commandClasses.put("0000", HeartbeatProtocol.class);
        commandClasses.put("0001", AuthRequest.class);
        commandClasses.put("0002", AuthResponse.class);
        commandClasses.put("0003", ReplyProtocol.class);
        commandClasses.put("0004", UserNotifyProtocol.class);
        commandClasses.put("0005", UidProtocol.class);
        commandClasses.put("0007", ExtendedResponse.class);
    }

    private BaseProtocol parseMessage(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        Class cmdClass = null;
        String cmdCode = BaseProtocol.parseCommandCode(buffer);
        Logger.log(TAG, "receive ======= cmdCode -> " + cmdCode);
        if (!TextUtils.isEmpty(cmdCode)) {
            cmdClass = commandClasses.get(cmdCode);
        }
        if (cmdClass == null) {
            return null;
        }
        BaseProtocol message = null;
        try {
            // newInstance needs a public no-argument constructor; a class without one ends up in
            // the catch block and yields null.
            message = (BaseProtocol) cmdClass.newInstance();
            message.decode(buffer);
        } catch (Exception e) {
            message = null;
            Logger.logError(TAG, "decode error " , e);
        }
        return message;
    }

    public BaseProtocol decode(SocketConnection connection) throws Exception {
        if (connection == null) {
            return null;
        }
        long bufferLength = readLength(connection);
        // Only a length accepted by connection.checkBodyLength is read; otherwise no body bytes
        // are consumed and null is returned.
        if (connection.checkBodyLength(bufferLength)) {
            byte[] buffer = readFully(connection, (int) bufferLength);
            return parseMessage(buffer);
        }
        return null;
    }

    private long readLength(SocketConnection connection) throws Exception {
        byte[] buffer = readFully(connection, 8);
        return ByteConverter.bytesToLong(buffer, 0);
    }

    /**
     * Loops until totalLength bytes are in the buffer. A read of 0 tries again, and -1 ends the
     * loop early, leaving the rest of the buffer as zeros.
     */
    private byte[] readFully(SocketConnection connection, int totalLength) throws Exception {
        byte[] buffer = new byte[totalLength];
        int offset = 0, readCount;
        while (offset < totalLength) {
            readCount = connection.read(buffer, offset, totalLength - offset);
            if (readCount == -1) {
                break;
            }
            if (readCount > 0) {
                offset += readCount;
            }
        }
        return buffer;
    }

    private static final class InstanceHolder {
        static final ProtocolDecoder INSTANCE = new ProtocolDecoder();
    }

    public static ProtocolDecoder getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
