package com.cytavel.android.component.model;

public class Endpoint {

    private String key;
    private String token;
    private String host;
    private String path;
    private String label;
    private String region;
    private int port;

    public Endpoint(String key, String token) {
        this.key = key;
        this.token = token;
    }

    /**
     * @return token of endpoint
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token - token of endpoint
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return hostname of the endpoint
     */
    public String getHost() {
        return host;
    }

    /**
     * Set hostname
     * @param host - hostname of the endpoint
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return path of endpoint
     */
    public String getPath() {
        return path;
    }

    /**
     * Set path
     * @param path - path of endpoint
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns label of endpoint
     * @return label of endpoint
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set label for endpoint
     * @param label - label of endpoint
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get region information
     * @return region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Set region information
     * @param region - region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns port number for endpoint
     * @return port number for endpoint
     */
    public int getPort() {
        return port;
    }

    /**
     * Set port number for endpoint
     * @param port - number of port for endpoint
     */
    public void setPort(int port) {
        this.port = port;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
