/*
 * Empty marker interface for polyline covers that declares no methods.
 */
package com.cytavel.fmap.amap.api.polyline.item;

public interface IMopedMapCoverPolyline {
}
