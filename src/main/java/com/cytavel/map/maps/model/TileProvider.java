/*
 * Gives the tile width and height of a tile overlay's source.
 */
package com.cytavel.map.maps.model;

/**
 * Source of the tiles of a tile overlay.
 */
public interface TileProvider {
    int getTileWidth();

    int getTileHeight();
}
