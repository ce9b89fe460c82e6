package com.cytavel.component.cache

/**
 * Supplies the extra information (sub key, version, strategies, where to keep it) of one cache call.
 */
typealias ExtInfoEndFn = () -> HelloCacheExtInfo?
