/*
 * Empty marker interface for circle covers; it declares no methods.
 */
package com.cytavel.fmap.amap.hlmap.api.circle.item;

public interface IHLFMapCoverCircle {
}
