/*
 * Overlay kinds that are passed to the cover cache when clearing by tag, each holding a dotted
 * string key set by its constructor.
 */
package com.cytavel.fmap.amap.api.cache.base;

public enum MopedMapCoverType {
    COVER_ALL("cover.all"),
    COVER_MARKER("cover.marker"),

    COVER_POLYGON("cover.polygon"),

    COVER_POLYLINE("cover.polyline"),

    COVER_CIRCLE("cover.circle"),

    COVER_ROUTER("cover.router");

    private String value;



    MopedMapCoverType(String devEnv) {
        this.value = devEnv;
    }
}
