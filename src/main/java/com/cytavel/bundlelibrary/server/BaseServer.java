/*
 * Base for each business's server environment: the environment name held in url picks one of five
 * subclass settings, and the app id, secret, channel and an Endpoint are read from it. Each of
 * those four methods repeats the same switch, so a new environment has to be added to all of them.
 * loadOrCreateConfig stores the Endpoint in config, which the default URL methods then read.
 * initConfig goes through ServerManager, which reloads every registered server that has this
 * business name.
 */
package com.cytavel.bundlelibrary.server;

import com.cytavel.android.component.environment2.AbstractEnvironment;
import com.cytavel.android.component.model.Endpoint;
import com.cytavel.android.component.prefix.PrefixedName;

/**
 * 各业务server的基类
 */
public abstract class BaseServer extends AbstractEnvironment {

    public BaseServer(String serverName, String key, PrefixedName prefixedName) {
        super(serverName, key, prefixedName);
    }

    /**
     * With the default empty business name ServerManager returns at once and nothing reloads; the
     * server must also be registered to be found.
     */
    public void initConfig() {
        ServerManager.getInstance().reloadBusiness(getBusinessName());
    }

    /**
     * Replaces config on each call; it must run before getDefaultPrimaryUrl or
     * getDefaultSecondaryUrl, which dereference config.
     */
    public void loadOrCreateConfig() {
        config = createConfig();
    }

    @Override
    protected String getDefaultPrimaryUrl() {
        return "https://" + config.getHost() + "/api";
    }

    @Override
    protected String getDefaultSecondaryUrl() {
        return "https://" + config.getHost() + "/auth";
    }

    public String getServerName() {
        return name;
    }

    @Override
    public String getAppId() {
        ServerSettings serverSettings;
        // "dev" and "devTest" share the dev settings, while "pro" and any unrecognised name fall
        // back to production; a null url throws NullPointerException, as any switch on a null
        // String does.
        switch (url) {
            case EnvConstants.ENV_DEV:
            case "devTest":
                serverSettings = getDevConfig();
                break;
            case EnvConstants.ENV_FAT:
                serverSettings = getFatConfig();
                break;
            case EnvConstants.ENV_UAT:
                serverSettings = getUatConfig();
                break;
            case EnvConstants.ENV_VUAT:
                serverSettings = getVuatConfig();
                break;
            case "pro":
                serverSettings = getProConfig();
                break;
            default:
                serverSettings = getProConfig();
                break;
        }
        // A subclass that returns null settings yields an empty string rather than null.
        return serverSettings != null ? serverSettings.getAppId() : "";
    }

    @Override
    public String getAppSecret() {
        ServerSettings serverSettings;
        switch (url) {
            case EnvConstants.ENV_DEV:
            case "devTest":
                serverSettings = getDevConfig();
                break;
            case EnvConstants.ENV_FAT:
                serverSettings = getFatConfig();
                break;
            case EnvConstants.ENV_UAT:
                serverSettings = getUatConfig();
                break;
            case EnvConstants.ENV_VUAT:
                serverSettings = getVuatConfig();
                break;
            case "pro":
                serverSettings = getProConfig();
                break;
            default:
                serverSettings = getProConfig();
                break;
        }
        return serverSettings != null ? serverSettings.getAppSecret() : "";
    }

    @Override
    public String getChannel() {
        ServerSettings serverSettings;
        switch (url) {
            case EnvConstants.ENV_DEV:
            case "devTest":
                serverSettings = getDevConfig();
                break;
            case EnvConstants.ENV_FAT:
                serverSettings = getFatConfig();
                break;
            case EnvConstants.ENV_UAT:
                serverSettings = getUatConfig();
                break;
            case EnvConstants.ENV_VUAT:
                serverSettings = getVuatConfig();
                break;
            case "pro":
                serverSettings = getProConfig();
                break;
            default:
                serverSettings = getProConfig();
                break;
        }
        return serverSettings != null ? serverSettings.getChannel() : "";
    }

    @Override
    protected Endpoint createConfig() {
        // Built fresh on each call, so a change to url takes effect on the next
        // loadOrCreateConfig.
        Endpoint endpoint = new Endpoint(name, url);
        ServerSettings serverSettings;
        switch (url) {
            case EnvConstants.ENV_DEV:
            case "devTest":
                serverSettings = getDevConfig();
                break;
            case EnvConstants.ENV_FAT:
                serverSettings = getFatConfig();
                break;
            case EnvConstants.ENV_UAT:
                serverSettings = getUatConfig();
                break;
            case EnvConstants.ENV_VUAT:
                serverSettings = getVuatConfig();
                break;
            case "pro":
                serverSettings = getProConfig();
                break;
            default:
                serverSettings = getProConfig();
                break;
        }
        // Without settings the Endpoint keeps only the name and url passed to its constructor.
        if (serverSettings != null) {
            endpoint.setHost(serverSettings.getAppId());
            endpoint.setRegion(serverSettings.getAppSecret());
            endpoint.setPort(serverSettings.getPort());
        }
        return endpoint;
    }

    /**
     * Each returns the settings for one environment and may return null, which the methods above
     * turn into empty values.
     */
    protected abstract ServerSettings getDevConfig();

    protected abstract ServerSettings getFatConfig();

    protected abstract ServerSettings getUatConfig();

    protected abstract ServerSettings getVuatConfig();

    protected abstract ServerSettings getProConfig();

    /**
     * Subclasses override this to take part in ServerManager lookups; an empty name never matches
     * there.
     */
    protected String getBusinessName() {
        return "";
    }
}
