/*
 * Loads a page of cached list items, either by refreshing from a remote query or by reading the
 * local cache and topping it up with older remote items. run picks the path from the refresh flag.
 * Both paths set mode, cursor, page size and one of two callbacks on the shared CacheQuery, then
 * start it. The callbacks merge results with cache contents and save them on a pool thread, and
 * the listener is called on the main thread only while its isReady returns false. The time of each
 * finished refresh is kept in preferences under cacheKey and is used when the cache is empty.
 */
package com.cytavel.bundlelibrary.cacheloader.command;

import android.content.Context;

import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.CacheStore;
import com.cytavel.b.network.command.MainCommand;
import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 根据 刷新或者本地/后台需求
 *
 * @param <Item> 数据类型的子类
 */
public class CacheLoadTask<Item extends CacheItem> extends
    MainCommand implements
    CacheLoadCallbacks {

    /**
     * 每页多少
     */
    private int pageSize;

    /**
     * 刷新还是加载
     */
    private boolean refresh;

    /**
     * 从该时间开始
     */
    private long startTime;

    /**
     * 缓存的key
     */
    private String cacheKey;

    /**
     * 缓存的抽象
     */
    private CacheStore<Item> cache;

    /**
     * 远程查询接口
     */
    private CacheQuery request;

    /**
     * 结果回调
     */
    private ListItemCallback<Item> listener;

    //刷新的请求回调
    private CacheQuery.ItemsCallback<Item> refreshCallback = new CacheQuery.ItemsCallback<Item>() {
        @Override
        public void onItemsLoaded(final List<Item> items) {
            // Cache reads, merging and saving run on a pool thread; only the listener call is
            // posted back to the main thread.
            submitToPool(new Runnable() {
                @Override
                public void run() {
                    // If the response contains the newest cached item, it joins onto the cache and
                    // the cached rows are kept. A null item or a null list makes containsItem
                    // return false, so the else branch replaces the cache.
                    if (containsItem(cache.getNewest(), items)) {
                        //如果包含已有的数据，则去掉
                        items.remove(items.size() - 1);

                        final List<Item> merged = new ArrayList<>(items);
                        // The rest of the page is filled from the cache. getLatest is read before
                        // save, so the new items appear only once. Example: pageSize 20 with 6
                        // remaining items gives 6 new plus 14 cached.
                        int size = pageSize - items.size();
                        if (size > 0) {
                            merged.addAll(cache.getLatest(size));
                        }
                        //保存
                        cache.save(items);
                        //通知
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && !listener.isReady()) {
                                    listener.onRefreshItems(merged);
                                }
                            }
                        });
                    } else {
                        //没有共同数据，则表示需要清除缓存
                        cache.clear();
                        cache.save(items);
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && !listener.isReady()) {
                                    listener.onRefreshItems(new ArrayList<>(items));
                                }
                            }
                        });
                    }
                    // Stored with the current time after either branch; refreshRemote falls back
                    // to this value when the cache reports no latest time.
                    saveLastRefreshTime();
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            // Errors are passed on under the same isReady check as results.
            if (listener != null && !listener.isReady()) {
                listener.onError(errorCode, message);
            }
        }

        @Override
        public boolean isReady() {
            // With no listener this reports not ready, so a query that checks isReady before
            // delivering, as NetworkLoader does, still delivers.
            if (null != listener) {
                return listener.isReady();
            } else {
                return false;
            }
        }
    };

    /**
     * 加载更多
     */
    private CacheQuery.ItemsCallback<Item> loadMoreCallback = new CacheQuery.ItemsCallback<Item>() {
        @Override
        public void onItemsLoaded(final List<Item> items) {
            // 保存结果到缓存
            submitToPool(new Runnable() {
                @Override
                public void run() {
                    final List<Item> merged = new ArrayList<>();
                    // In refresh mode this callback is reached only through the empty-cache,
                    // never-refreshed path in refreshRemote, so the fetched items stand alone.
                    // Otherwise they follow the cached page read before startTime. Example: 12
                    // cached plus 8 fetched gives 20.
                    if (refresh) {
                        merged.addAll(items);
                    } else {
                        merged.addAll(cache.getBefore(startTime, pageSize));
                        merged.addAll(items);
                    }

                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && !listener.isReady()) {
                                listener.onMoreItems(merged);
                            }
                        }
                    });

                    // Saved after the post is queued; merged already holds these items, so the
                    // save does not change what the listener receives.
                    cache.save(items);
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            if (listener != null && !listener.isReady()) {
                listener.onError(errorCode, message);
            }
        }

        @Override
        public boolean isReady() {
            if (null != listener) {
                return listener.isReady();
            } else {
                return false;
            }
        }
    };

    public CacheLoadTask(Context context, int pageSize,
                         boolean refresh,
                         long startTime,
                         String cacheKey,
                         CacheStore<Item> cache,
                         CacheQuery request,
                         ListItemCallback<Item> listener) {
        super(context);
        this.pageSize = pageSize;
        this.refresh = refresh;
        this.startTime = startTime;
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Dispatches on the refresh flag fixed at construction.
        if (refresh) {
            refreshRemote();
        } else {
            loadLocal();
        }
    }

    private void refreshRemote() {
        long createdTime = cache.getLatestTime();
        long referenceTime;
        // getLatestTime returning -1 is treated as an empty cache. The stored last refresh time
        // then becomes the reference, and it is also -1 when none was ever stored.
        if (createdTime == -1) {
            referenceTime = getLastRefreshTime();
            // With no cache and no stored refresh time, the first page is fetched as items older
            // than now, through loadMoreCallback.
            if (referenceTime == -1) {
                // 没有记录过，从当前时间开始查询即可
                loadPage(new Date().getTime(), pageSize);
                return;
            }
        } else {
            // One below the newest cached time, so that item falls inside the newer range and
            // containsItem can detect the overlap.
            referenceTime = createdTime - 1;
        }

        //从referenceTime 去查询数据
        request.setMode(CacheQuery.MODE_NEWER);
        request.setCursor(referenceTime);
        request.setPageSize(pageSize);
        request.setCallback(refreshCallback);
        request.start();
    }

    private long getLastRefreshTime() {
        // Keyed by cacheKey, so each cache keeps its own refresh time; -1 means none was stored.
        return PreferenceHelper.getInstance(context, "last_refresh_time_new")
            .getLong(cacheKey, -1L);
    }

    private void saveLastRefreshTime() {
        PreferenceHelper.getInstance(context, "last_refresh_time_new")
            .putLong(cacheKey, new Date().getTime());
    }

    private void loadLocal() {
        // loadMore时先从本地缓存加载，不足一页时再从服务器加载
        final List<Item> items = cache.getBefore(startTime, pageSize);
        // Example: pageSize 20 with 12 cached items before startTime leaves 8, fetched as items
        // older than the earliest cached time.
        int remains = pageSize - items.size();

        if (remains > 0) {
            loadPage(cache.getEarliestTime(), remains);
        } else if (listener != null && !listener.isReady()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !listener.isReady()) {
                        listener.onMoreItems(items);
                    }
                }
            });
        }
    }

    /**
     * Always installs loadMoreCallback, so results are merged as a load-more page even when
     * refreshRemote calls this.
     */
    private void loadPage(long cursor, int count) {
        request.setMode(CacheQuery.MODE_OLDER);
        request.setCursor(cursor);
        request.setPageSize(count);
        request.setCallback(loadMoreCallback);

        request.start();
    }

    /**
     * 判断是否存在相同的数据项
     */
    private boolean containsItem(Item item, List<Item> items) {
        // Matching uses getId only.
        if (items == null || item == null) {
            return false;
        }

        for (Item i : items) {
            if (i.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

}
