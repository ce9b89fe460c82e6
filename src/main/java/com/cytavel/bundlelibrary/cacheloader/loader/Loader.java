package com.cytavel.bundlelibrary.cacheloader.loader;

import com.cytavel.bundlelibrary.business.command.callback.CombinedUserCallback;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.command.CacheQuery;

/**
 * 加载器的抽象
 *
 * @param <Data> 具体加载数据的需求
 */
public interface Loader<Data extends CacheItem> extends
    CombinedUserCallback,
    CacheQuery<Data> {

    /**
     * 数据回调
     */
    interface LoaderCallback extends
        CombinedUserCallback.CombinedCallback {
    }
}
