package com.cytavel.bundlelibrary.cacheloader;

import com.cytavel.bundlelibrary.business.command.callback.CombinedUserCallback;
import com.cytavel.bundlelibrary.cacheloader.command.CacheLoadListener;
import com.cytavel.bundlelibrary.cacheloader.model.entity.LoaderResult;

/**
 * 缓存加载器的结果回调
 */
public interface CacheResultListener<Data extends CacheItem, Result extends LoaderResult<Data>>
        extends CombinedUserCallback.CombinedCallback, CacheLoadListener.CacheItemListener<Data> {

    /**
     * 数据传送
     *
     * @param result 加载结果
     */
    void deliver(Result result);

}
