package com.cytavel.component.cache

import com.cytavel.component.cache.contract.HelloCacheOptions

/**
 *
 * description cache ext info
 **/
data class HelloCacheExtInfo @JvmOverloads constructor(
        var subKey: String = "",
        var version: Int = -1,
        var strategies: MutableList<String> = mutableListOf(),
        var cacheOptions: HelloCacheOptions = HelloCacheOptions.HelloCacheAll
)
