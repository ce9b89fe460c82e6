/*
 * Pairs a type label with a cycle that defaults to 10 * 1000, that is 10000.
 */
package com.cytavel.mapbundle

class LocationRequestConfig(
        var type: String = "",
        var cycle: Long = 10 * 1000
)
