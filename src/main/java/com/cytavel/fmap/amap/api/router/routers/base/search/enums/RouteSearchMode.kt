/*
 * Maps integer codes to walk, ride and drive route modes; getSearchMode checks every constant and
 * falls back to WALK for any code none of them carries, such as 5.
 */
package com.cytavel.fmap.amap.api.router.routers.base.search.enums

enum class RouteSearchMode(private val value: Int) {
    WALK(0), RIDE(1), DRIVE(2);

    companion object {
        fun getSearchMode(value: Int): RouteSearchMode {
            var result = WALK
            val values: Array<RouteSearchMode> = values()
            for (each in values) {
                if (value == each.value) {
                    result = each
                }
            }
            return result
        }
    }
}
