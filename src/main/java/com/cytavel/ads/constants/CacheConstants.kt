/*
 * Shared cache constants: integer cache-type codes 0 to 2, string keys for special assets, cache
 * paths and file naming, and a cache version string.
 */
package com.cytavel.ads.constants

object CacheConstants {
    const val CACHE_TYPE_NONE = 0

    const val CACHE_TYPE_FILE = 1

    const val CACHE_TYPE_MEMORY = 2


    const val SPECIAL_DRAWABLE_KEY = "specialDrawable"
    const val SPECIAL_LOTTIE_KEY = "specialLottie"

    const val CACHE_FILE_PATH_KEY = "_cacheFilePath"
    const val USE_SAFE_CACHE_FILE_NAME_KEY = "_useSafeCacheFileName"

    const val CACHE_VERSION = "2"

    const val PDB_PLATFORM_KEY = "pdb_platform"

}
