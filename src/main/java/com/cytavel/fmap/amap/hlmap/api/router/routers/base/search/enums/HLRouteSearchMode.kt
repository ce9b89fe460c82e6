/*
 * Maps integer codes to walk, ride or drive route search modes.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.search.enums

enum class HLRouteSearchMode(private val value: Int) {
    WALK(0),
    RIDE(1),
    DRIVE(2);

    companion object {

        /**
         * Unknown codes fall back to WALK, so getSearchMode(5) returns WALK and getSearchMode(2)
         * returns DRIVE.
         */
        fun getSearchMode(value: Int): HLRouteSearchMode {
            var searchMode = WALK
            values().forEach {
                if (value == it.value) {
                    searchMode = it
                }
            }
            return searchMode
        }
    }
}
