/*
 * Process-wide singleton holding the current MapConfig; the nested holder class creates the
 * instance on the first getInstance call.
 */
package com.cytavel.mapbundle;

public class MapConfigHolder {

    private static final class SingletonHolder {
        private static final MapConfigHolder INSTANCE = new MapConfigHolder();
    }

    public static MapConfigHolder getInstance() {
        return MapConfigHolder.SingletonHolder.INSTANCE;
    }
    private MapConfig config =new MapConfig();

    public MapConfig getConfig() {
        return config;
    }

    /**
     * Replaces the config for all later readers; if it is null, MapManager skips the custom style.
     */
    public void setConfig(MapConfig config) {
        this.config = config;
    }
}
