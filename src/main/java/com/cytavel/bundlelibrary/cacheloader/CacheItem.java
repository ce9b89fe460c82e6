package com.cytavel.bundlelibrary.cacheloader;

/**
 * 缓存最小单元
 */
public interface CacheItem {
    /**
     * 数据更新的时间
     */
    long getTime();

    /**
     * The id a loaded item is matched by against the cached ones.
     */
    long getId();
}
