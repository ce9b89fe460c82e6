/*
 * Tile-layer overlay that holds the TileProvider from its options and takes visibility and z index
 * from them at construction; the provider is null if the options never set one.
 */
package com.cytavel.map.maps.model;

/**
 * A tile layer on the map wrapper.
 */
public final class TileOverlay extends Overlay {

    private final TileProvider tileProvider;

    public TileOverlay(Host host, TileOverlayOptions options) {
        super(host, "TileOverlay");
        this.tileProvider = options.tileProvider;
        setVisible(options.visible);
        setZIndex(options.zIndex);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void clearTileCache() {
    }
}
