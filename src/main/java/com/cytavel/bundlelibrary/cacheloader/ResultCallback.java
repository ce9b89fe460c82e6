/*
 * Merges the per-item cache listener and the combined user callback into one interface and adds
 * onResult, typed so the whole result has the same item type as the single items.
 */
package com.cytavel.bundlelibrary.cacheloader;

import com.cytavel.bundlelibrary.business.command.callback.CombinedUserCallback;
import com.cytavel.bundlelibrary.cacheloader.command.CacheLoadListener;
import com.cytavel.bundlelibrary.cacheloader.model.entity.LoaderResult;

/**
 * What a cache loader reports: refreshed and further items, the whole network result, errors,
 * completion, and execute() when no user is logged in.
 */
public interface ResultCallback<Data extends CacheItem, Result extends LoaderResult<Data>>
        extends CacheLoadListener.CacheItemListener<Data>, CombinedUserCallback.CombinedCallback {

    void onResult(Result result);
}
