/*
 * String labels for the socket lifecycle, running from connecting through connected or error to
 * closing and closed.
 */
package com.talrelia.cknetworking.constant;

/**
 * socket 状态
 */
public class SocketState {
    public static final String CONNECTING = "socket_connecting";
    public static final String CONNECTED = "socket_connected";
    public static final String CONNECT_ERROR = "socket_connect_err";
    public static final String CLOSING = "socket_connect_closeing";
    public static final String CLOSED = "socket_connect_close";
}
