/*
 * Empty interface for circle cover items; it declares no members.
 */
package com.cytavel.fmap.amap.api.circle.item;

public interface IMopedMapCoverCircle {
}
