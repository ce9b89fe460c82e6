package com.cytavel.bundlelibrary.cacheloader.command;

import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.net.contract.Checkable;
import com.cytavel.net.contract.Dispatcher;
import com.cytavel.net.contract.ErrorListener;

import java.util.List;

/**
 * 加载器的抽象
 */
public interface CacheQuery<Item extends CacheItem> extends
    Dispatcher {

    /**
     * MODE_NEWER asks for items newer than the cursor and MODE_OLDER for older ones; the value
     * goes straight to the request as its direction.
     */
    int MODE_NEWER = 1;
    int MODE_OLDER = -1;

    /**
     * 从服务器，目前就两个方向，
     *
     * @param mode 1:表示从即时间戳，-1表示小于时间戳
     */
    void setMode(int mode);

    /**
     * 时间戳
     *
     * @param cursor 时间戳的数据点
     */
    void setCursor(long cursor);

    /**
     * 数据加载完成后返回的回调
     *
     * @param callback 回调
     * @param <T> Item的子类
     */
    <T extends Item> void setCallback(ItemsCallback<T> callback);

    /**
     * 每次加载的分页
     *
     * @param pageSize pageSize
     */
    void setPageSize(int pageSize);

    /**
     * Listeners check isReady() before each delivery; while it returns true, results and errors
     * are dropped.
     */
    interface ItemsCallback<Item extends CacheItem> extends Checkable,
        ErrorListener {

        /**
         * 数据加载完成后返回的回调
         *
         * @param items 数据回调
         */
        void onItemsLoaded(List<Item> items);
    }
}
