package com.cytavel.bundlelibrary.cacheloader;

import java.util.List;

/**
 * 缓存数据存储接口
 */
public interface CacheStore<Item extends CacheItem> {

    /**
     * 获取最新的数据，按时间从大到小排序
     *
     * @param size 查询多少条
     */
    List<Item> getLatest(int size);

    /**
     * 获取指定时间前面的数据，按时间从大到小排序
     *
     * @param beforeTime 指定时间
     * @param size       查询多少条
     */
    List<Item> getBefore(long beforeTime, int size);

    /**
     * 裁剪数据
     * 超出缓存容量的数据将被裁掉
     */
    void trim();

    /**
     * 保存数据
     */
    void save(List<Item> list);

    /**
     * 清空所有数据
     */
    void clear();

    /**
     * 获取缓存最早的更新时间
     */
    long getEarliestTime();

    /**
     * 获取缓存最新的更新时间
     */
    long getLatestTime();

    /**
     * 数据库中最新的数据
     */
    Item getNewest();
}
