/*
 * Maps a protocol name to its charset name, using a fixed table that is filled once when the class
 * loads.
 */
package com.talrelia.cknetworking.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 将加密类型protocol转换为charset
 */
public class CharsetResolver {
    private final static Map<String, String> charsetMap;

    static {
        charsetMap = new HashMap<>();
        charsetMap.put("com.dalbelio.service.connection.socket.protocol.EncodeProtocol.UTF8", "utf-8");
    }

    public static String charsetFor(String protocol) {
        // A protocol missing from the table, null included, throws IllegalArgumentException
        // instead of returning null.
        if (!charsetMap.containsKey(protocol)) {
            throw new IllegalArgumentException("unknow type: " + protocol);
        }
        return charsetMap.get(protocol);
    }
}
