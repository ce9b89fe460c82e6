/*
 * Defines the contract for one map cover item. Each item can draw itself, with or without a result
 * callback, be updated through a callback and be removed from the map, and it carries a string
 * tag, a typed payload object and an array of positions.
 */
package com.cytavel.fmap.amap.hlmap.api.cache.base;

import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.cover.data.PositionData;

public interface IHLFMapCoverItem<T> {
    void draw();
    void drawWithCallback(IHBMapApiCallback callback);
    boolean removeFromMap();
    boolean isVisible();
    void setTag(String tag);
    String getTag();
    void setObject(T obj);
    T getObject();
    void setPosition(PositionData[] position);
    void updateCover(IHBMapApiCallback callback);
}
