/*
 * Holds one environment's endpoint settings in an Endpoint that the constructor loads at once.
 * With FeatureFlags.enabled the Endpoint is looked up in an EnvironmentDao by name and url, and if
 * absent it is created by the subclass's createConfig and stored; otherwise it is created fresh
 * each load. Setters write into that Endpoint, getters fall back to subclass defaults when a value
 * is empty, and persist writes it back along with the optional PrefixedName state. The lookup
 * methods delegate to that PrefixedName or return an empty string without one.
 */
package com.cytavel.android.component.environment2;

import android.net.Uri;
import android.text.TextUtils;

import com.cytavel.android.component.dao.EnvironmentDao;
import com.cytavel.android.component.dao.impl.EnvironmentDaoImpl;
import com.cytavel.android.component.model.Endpoint;
import com.cytavel.android.component.flags.FeatureFlags;
import com.cytavel.android.component.prefix.PrefixedName;

public abstract class AbstractEnvironment implements EnvironmentConfig {

    protected Endpoint config;

    protected String name;

    protected String url;


    private EnvironmentDao cache;

    private PrefixedName logger;


    public AbstractEnvironment(String name, String url) {
        this(name, url, null);
    }


    /**
     * initConfig runs here, inside the superclass constructor, so createConfig is called before
     * any subclass field has been assigned.
     */
    public AbstractEnvironment(String name, String url, PrefixedName logger) {
        this.name = name;
        this.url = url;
        this.logger = logger;
        this.cache = new EnvironmentDaoImpl();
        initConfig();
    }


    /**
     * config has no initializer, so when called from the constructor this always loads.
     */
    private void initConfig() {
        if (config == null) {
            load();
        }
    }


    /**
     * Empty or null values are ignored, so these setters cannot clear a stored value; the primary
     * URL is kept as the Endpoint's path, the secondary as its label and the fallback as its
     * region.
     */
    public AbstractEnvironment setPrimaryUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return this;
        }

        config.setPath(url);

        return this;
    }


    public AbstractEnvironment setSecondaryUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return this;
        }

        this.config.setLabel(url);

        return this;
    }


    public AbstractEnvironment setFallbackUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return this;
        }

        this.config.setRegion(url);

        return this;
    }


    /**
     * Zero is treated as unset, so the mode can never be set back to 0 here.
     */
    public AbstractEnvironment setMode(int mode) {
        if (mode == 0) {
            return this;
        }

        this.config.setPort(mode);

        return this;
    }


    public String getPrimaryUrl() {
        if (!TextUtils.isEmpty(config.getPath())) {
            return config.getPath();
        } else {
            return getDefaultPrimaryUrl();
        }
    }


    public String getSecondaryUrl() {
        if (!TextUtils.isEmpty(config.getLabel())) {
            return config.getLabel();
        } else {
            return getDefaultSecondaryUrl();
        }
    }


    /**
     * Reads the host from the stored path only, not from the default primary URL; null when no
     * path is stored.
     */
    public String getHost() {
        if (TextUtils.isEmpty(config.getPath())) {
            return null;
        }

        return Uri.parse(config.getPath()).getHost();
    }


    /**
     * Returns the region, which is what setFallbackUrl writes, not the name field.
     */
    public String getName() {
        return config.getRegion();
    }


    public String lookupPrimary(String key) {
        if (logger != null) {
            return logger.withBasePrefix(key);
        } else {
            return "";
        }
    }


    public String lookupSecondary(String key) {
        if (logger != null) {
            return logger.withPrefix(key);
        } else {
            return "";
        }
    }


    public String lookupFallback(String key) {
        if (logger != null) {
            return logger.withSuffix(key);
        } else {
            return "";
        }
    }


    public int getMode() {
        return config.getPort();
    }


    protected abstract String getDefaultPrimaryUrl();


    protected abstract String getDefaultSecondaryUrl();


    public abstract String getAppId();


    public abstract String getAppSecret();


    public abstract String getChannel();


    protected abstract Endpoint createConfig();


    @Override
    public void persist() {
        cache.save(this.config);

        if(logger != null) {
            logger.persist();
        }
    }


    /**
     * Replaces config, so setter changes not yet persisted are lost.
     */
    @Override
    public void load() {
        config = loadOrCreateConfig();

        if(logger != null) {
            logger.load();
        }
    }


    // With caching enabled, reuse the stored config for this environment or store a freshly created one.
    private Endpoint loadOrCreateConfig() {
        Endpoint endpoint;
        if (FeatureFlags.enabled) {
            endpoint = cache.find(name, url);
            if (endpoint == null) {
                endpoint = createConfig();
                cache.save(endpoint);
            }
        } else {
            endpoint = createConfig();
        }
        return endpoint;
    }


    public PrefixedName getLogger() {
        return logger;
    }


    /**
     * Clears stored configs but leaves the in-memory config untouched until the next load;
     * clearCacheFor removes only entries under this environment's name.
     */
    public void clearCache() {
        cache.clear();
    }


    public void clearCacheFor() {
        cache.deleteByName(name);
    }


    public String getUrl() {
        return url;
    }

}
