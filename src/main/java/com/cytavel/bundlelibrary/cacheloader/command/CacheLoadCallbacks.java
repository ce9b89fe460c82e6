package com.cytavel.bundlelibrary.cacheloader.command;

import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.net.contract.Checkable;
import com.cytavel.net.contract.ErrorListener;
import com.cytavel.net.contract.Task;

import java.util.List;

/**
 * 具体回调的接口
 */
public interface CacheLoadCallbacks extends Task {

    /**
     *
     * @param <Item> 结果类型
     */
    interface ListItemCallback<Item extends CacheItem> extends
        Checkable,
        ErrorListener {

        /**
         * 用于刷新就数据的回调，因为会有一边出新数据一边出老数据的情况
         *
         * @param items 新老数据
         */
        void onRefreshItems(List<Item> items);

        /**
         * 用于加载更多
         *
         * @param items 更多数据
         */
        void onMoreItems(List<Item> items);
    }
}
