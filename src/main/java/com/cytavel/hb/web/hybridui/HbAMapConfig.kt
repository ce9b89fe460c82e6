/*
 * Holds one compile-time string constant, the map name.
 */
package com.cytavel.hb.web.hybridui

object HbAMapConfig {
    const val MAP_NAME = "HbAMap"
}
