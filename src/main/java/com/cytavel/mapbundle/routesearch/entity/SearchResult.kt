/*
 * Mutable holder filled by the route searches; both values stay 0 until set.
 */
package com.cytavel.mapbundle.routesearch.entity

/**
 * 路径搜索结果：首条路径的距离（米）与时长（秒）
 */
class SearchResult {
    var distance: Float = 0f
    var duration: Long = 0L
}
