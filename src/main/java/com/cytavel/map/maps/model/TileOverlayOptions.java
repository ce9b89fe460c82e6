/*
 * Fluent settings for a tile overlay (provider, z index and visibility), each setter returning
 * this. TileOverlay's constructor reads the package-private fields directly; visible starts true
 * and the provider starts null.
 */
package com.cytavel.map.maps.model;

/**
 * Settings of a tile overlay (e.g. a heat map).
 */
public final class TileOverlayOptions {

    TileProvider tileProvider;
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
