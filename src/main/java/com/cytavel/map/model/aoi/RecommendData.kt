/*
 * Wraps a list of RecommendPoint results that defaults to empty rather than null.
 */
package com.cytavel.map.model.aoi

data class RecommendData(
        var recommendStopsResultList : ArrayList<RecommendPoint> = arrayListOf()
)
