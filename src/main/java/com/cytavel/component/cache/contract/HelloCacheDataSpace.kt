/*
 * With a single constant, every entry's key ends in "_undefined", so all spaces share one
 * namespace.
 */
package com.cytavel.component.cache.contract

/**
 * The space a cache entry belongs to; its value is part of the stored key. Callers that pass an
 * index (the Flutter bridge) use the declaration order.
 */
enum class HelloCacheDataSpace(val value: String) {
    HelloCacheDataSpaceUndefined("undefined")
}
