/*
 * Callers read value or the position to choose memory, disk or both; nothing in this enum stores
 * anything itself.
 */
package com.cytavel.component.cache.contract

/**
 * Where an entry is kept: memory, disk (the database) or both. Callers that pass an index (the
 * Flutter bridge) use the declaration order.
 */
enum class HelloCacheOptions(val value: String) {
    HelloCacheMemory("memory"),
    HelloCacheDisk("disk"),
    HelloCacheAll("all")
}
