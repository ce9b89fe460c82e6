/*
 * Click and unclick hooks for a marker cover item.
 */
package com.cytavel.fmap.amap.api.mark.item;

public interface IMopedMapCoverMarker {
    void onClick();
    void unClick();
}
