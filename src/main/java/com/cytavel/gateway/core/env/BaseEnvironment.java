/*
 * Base of the per-business environments. A subclass supplies one Endpoint per stage, and the
 * constructor picks the current stage's endpoint once and keeps it. The address getters build on
 * each other: getBaseUrl calls getApiUrl, getApiUrl calls getApiBaseUrl, and getApiBaseUrl appends
 * to getServerUrl. A subclass can therefore change the address at whichever level it needs. The
 * key getters and createConfig return defaults that subclasses may override.
 */
package com.cytavel.gateway.core.env;

import com.cytavel.android.component.network.environment.config.ServerConfig;

/**
 * A business line's server environment: one endpoint per stage (dev, fat, uat, vuat, pre, pro),
 * chosen by the stage name it is built with, plus the line's H5 environment.
 */
public abstract class BaseEnvironment {

    protected final String packageName;
    /** The stage name: dev, devTest, fat, uat, vuat, pre or pro (anything else counts as pro). */
    protected final String environment;
    protected final BaseH5Environment config;
    /** The endpoint of the current stage. */
    protected final Endpoint endpoint;

    public BaseEnvironment(String packageName, String environment, BaseH5Environment config) {
        this.packageName = packageName;
        this.environment = environment;
        this.config = config;
        // This runs inside the constructor, so a subclass's stage getters execute before that
        // subclass's own fields are set. Those getters must return values that do not depend on
        // such fields.
        this.endpoint = selectEndpoint(environment);
    }

    private Endpoint selectEndpoint(String environment) {
        // Null is checked first because switching on a null String throws; a null stage therefore
        // also means production.
        if (environment == null) {
            return getProEndpoint();
        }
        switch (environment) {
            // devTest falls through to the dev case and shares its endpoint.
            case "dev":
            case "devTest":
                return getDevEndpoint();
            case "fat":
                return getFatEndpoint();
            case "uat":
                return getUatEndpoint();
            case "vuat":
                return getVuatEndpoint();
            case "pre":
                return getPreEndpoint();
            default:
                return getProEndpoint();
        }
    }

    protected abstract Endpoint getDevEndpoint();

    protected abstract Endpoint getFatEndpoint();

    protected abstract Endpoint getUatEndpoint();

    protected abstract Endpoint getVuatEndpoint();

    protected abstract Endpoint getPreEndpoint();

    protected abstract Endpoint getProEndpoint();

    protected abstract String getBizType();

    /** The server address of the current stage. */
    protected String getServerUrl() {
        return endpoint.getServerUrl();
    }

    /** The API address: the server address with "/api". */
    protected String getApiBaseUrl() {
        return getServerUrl() + "/api";
    }

    /**
     * An extra layer between getBaseUrl and getApiBaseUrl, so a subclass can replace the whole
     * address without changing how getApiBaseUrl adds its path.
     */
    protected String getApiUrl() {
        return getApiBaseUrl();
    }

    /** The address that requests of this business line go to. */
    public String getBaseUrl() {
        return getApiUrl();
    }

    public String getAppKey() {
        return "";
    }

    protected String getAppSecret() {
        return "";
    }

    public String getPublicKey() {
        return "";
    }

    public String getPrivateKey() {
        return "";
    }

    /** The stored server config of a line that keeps one; none by default. */
    protected ServerConfig createConfig() {
        return null;
    }

    public BaseH5Environment getConfig() {
        return config;
    }
}
