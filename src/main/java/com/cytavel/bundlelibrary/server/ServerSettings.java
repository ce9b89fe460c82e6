/*
 * An immutable value holder: the constructor stores the four settings once and the getters return
 * them unchanged. Nothing is validated, so null strings or any port number pass straight through.
 */
package com.cytavel.bundlelibrary.server;

/**
 * One environment's settings of a business server: its app id (also the host of its endpoint), app
 * secret (also the endpoint's region), channel and port.
 */
public class ServerSettings {
    private final String appId;
    private final String appSecret;
    private final String channel;
    private final int port;

    /**
     * Argument order is app id, secret, channel, port; swapping two of the strings still compiles.
     */
    public ServerSettings(String appId, String appSecret, String channel, int port) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.channel = channel;
        this.port = port;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public int getPort() {
        return port;
    }
}
