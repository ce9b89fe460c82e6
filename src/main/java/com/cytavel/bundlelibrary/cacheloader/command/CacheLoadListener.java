/*
 * Combines the user-info callback with the cache load callbacks, and nests a listener that joins
 * action handling with list item delivery.
 */
package com.cytavel.bundlelibrary.cacheloader.command;

import com.cytavel.bundlelibrary.business.command.callback.UserInfoCallback;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;

public interface CacheLoadListener extends UserInfoCallback,
    CacheLoadCallbacks {

    /**
     *
     * @param <Item> 结果类型
     */
    interface CacheItemListener<Item extends CacheItem> extends
        UserInfoCallback.ActionCallback,
        CacheLoadCallbacks.ListItemCallback<Item> {
    }

}
