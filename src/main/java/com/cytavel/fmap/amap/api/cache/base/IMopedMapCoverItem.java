/*
 * Contract for one drawable map overlay kept in the cover cache by tag: it draws, redraws with a
 * result callback, reports visibility, removes itself, takes positions and carries a payload
 * object.
 */
package com.cytavel.fmap.amap.api.cache.base;

import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback;
import com.cytavel.mapbundle.cover.data.PositionData;

public interface IMopedMapCoverItem<T> {


    void draw();

    void updateCover(IHBMapApiCallback netCall);

    void drawWithCallback(IHBMapApiCallback netCall);

    boolean isVisible();

    boolean removeFromMap();

    void setPosition(PositionData[] positions);

    String getTag();

    void setTag(String tag);

    T getObject();

    void setObject(T objtect);
}
