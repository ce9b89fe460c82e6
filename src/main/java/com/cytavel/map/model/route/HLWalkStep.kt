/*
 * Data class for one walking step, holding its distance, duration and polyline string.
 */
package com.cytavel.map.model.route

data class HLWalkStep (
        var distance: Int = 0,

        var duration: Int = 0,

        var polyline: String = ""
)
