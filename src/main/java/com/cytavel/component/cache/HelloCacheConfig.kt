/*
 * Collects cache settings through a chained Builder. build() copies the Builder's maximum size,
 * disk cache and memory cache into a new HelloCacheConfig. Both constructors are private, so code
 * outside this class obtains a config only through Builder.
 */
package com.cytavel.component.cache

import com.cytavel.component.cache.contract.DiskCache
import com.cytavel.component.cache.contract.MemoryCache

class HelloCacheConfig private constructor(var maxSize: Int?,
                                           var diskCache: DiskCache?,
                                           var memoryCache: MemoryCache?) {

    private constructor(builder: Builder) : this(builder.maxSize, builder.diskCache, builder.memoryCache)

    class Builder {


        // Any setting that is never set stays null, and build() passes it on as null.
        var maxSize: Int? = null
            private set
        var diskCache: DiskCache? = null
            private set
        var memoryCache: MemoryCache? = null
            private set


        fun setMaxSize(maxSize: Int): Builder {
            this.maxSize = maxSize

            return this
        }

        fun setDiskCache(diskCache: DiskCache): Builder {
            this.diskCache = diskCache

            return this
        }

        fun setMemoryCache(memoryCache: MemoryCache): Builder {
            this.memoryCache = memoryCache

            return this
        }


        fun build() = HelloCacheConfig(this)
    }
}
