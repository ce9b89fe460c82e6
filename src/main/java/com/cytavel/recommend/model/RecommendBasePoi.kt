/*
 * Serializable tree node base for POIs, with parent, children and a selected flag that defaults to
 * true.
 */
package com.cytavel.recommend.model

import java.io.Serializable

open class RecommendBasePoi<T>(
    var isSel: Boolean = true,
    var subPOIs: List<T> = ArrayList(),
    var parPOI: T? = null,
    var isRootPoi: Boolean = false
): Serializable
