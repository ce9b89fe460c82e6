/*
 * Contract for marker covers that can show a selected effect and remove it again.
 */
package com.cytavel.fmap.amap.hlmap.api.mark.item;

public interface IHLFMapCoverMarker {

    void onClick();

    void unClick();
}
