/*
 * Holds constants shared by the cache: its log tag and NO_VALUE.
 */
package com.cytavel.component.cache.contract

/**
 * 常量
 */
interface CacheDefaults {

    companion object {
        /**
         * 常量名
         */
        const val TAG = "HelloCache"
        const val NO_VALUE = -1;

    }
}
