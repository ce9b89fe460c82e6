/*
 * Plain bean with an on/off switch, include and exclude URL lists and a cache key for offline
 * resources. enabled starts false, while the lists and the key stay null until set; the setters
 * store the list objects passed in.
 */
package com.cytavel.bundlelibrary.phWeb.model;

import java.util.List;

public class OfflineResourceConfig {
    private boolean enabled=false;
    private List<String> includeUrls;
    private List<String> excludeUrls;
    private String cacheKey;
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setIncludeUrls(List<String> urls) {
        this.includeUrls = urls;
    }
    public List<String> getIncludeUrls() {
        return includeUrls;
    }

    public void setExcludeUrls(List<String> urls) {
        this.excludeUrls = urls;
    }
    public List<String> getExcludeUrls() {
        return excludeUrls;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }
    public String getCacheKey() {
        return cacheKey;
    }
}
