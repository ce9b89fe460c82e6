/*
 * Success is ordinal 0 and the undefined error is ordinal 1.
 */
package com.cytavel.component.cache.contract

/**
 * Result codes of a cache call; a result carries the ordinal.
 */
enum class HelloCacheResultCode {
    HelloCacheResultCodeSuceess,
    HelloCacheResultCodeUndefinedError
}
