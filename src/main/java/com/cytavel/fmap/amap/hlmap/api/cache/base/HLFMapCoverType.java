/*
 * Lists the kinds of map cover (all, marker, polygon, polyline, circle and router), each paired
 * with a dotted string key.
 */
package com.cytavel.fmap.amap.hlmap.api.cache.base;

public enum HLFMapCoverType {
    COVER_ALL("cover.all"), COVER_MARKER("cover.marker"), COVER_POLYGON("cover.polygon"), COVER_POLYLINE("cover.polyline"), COVER_CIRCLE("cover.circle"), COVER_ROUTER("cover.router");
    private String value;

    HLFMapCoverType(String value) {
        this.value = value;
    }
}
