/*
 * Empty marker interface for polyline covers; it declares no operations.
 */
package com.cytavel.fmap.amap.hlmap.api.polyline.item;

public interface IHLFMapCoverPolyline {
}
