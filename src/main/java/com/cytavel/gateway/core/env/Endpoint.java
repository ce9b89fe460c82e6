/*
 * Immutable addresses for one stage, created only through create. Every getter returns its stored
 * value unchanged except getServerUrl, which adds a scheme when the host has none.
 */
package com.cytavel.gateway.core.env;

/**
 * One stage's addresses for a business line: the HTTP host (with or without a scheme), the TCP
 * relay host and port (empty and -1 when the line has none) and the logging URL.
 */
public class Endpoint {

    private final String host;
    private final String tcpHost;
    private final int tcpPort;
    private final String logUrl;

    private Endpoint(String host, String tcpHost, int tcpPort, String logUrl) {
        this.host = host;
        this.tcpHost = tcpHost;
        this.tcpPort = tcpPort;
        this.logUrl = logUrl;
    }

    public static Endpoint create(String host, String tcpHost, int tcpPort, String logUrl) {
        return new Endpoint(host, tcpHost, tcpPort, logUrl);
    }

    public String getHost() {
        return host;
    }

    /**
     * The host as an address: a host given without a scheme is reached over https.
     */
    public String getServerUrl() {
        if (host == null || host.startsWith("http://") || host.startsWith("https://")) {
            return host;
        }
        return "https://" + host;
    }

    public String getTcpHost() {
        return tcpHost;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public String getLogUrl() {
        return logUrl;
    }
}
