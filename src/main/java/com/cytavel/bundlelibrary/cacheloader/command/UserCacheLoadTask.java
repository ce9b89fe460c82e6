/*
 * Extends the cache load task so that loading happens only when the stored user JSON parses into a
 * UserInfo. With a user, run goes through onUserInfo to the parent's refresh or local load.
 * Without one, it hands control to the listener's execute on the main thread.
 */
package com.cytavel.bundlelibrary.cacheloader.command;

import android.content.Context;

import com.cytavel.bundlelibrary.business.command.model.entity.UserInfo;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.CacheStore;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.talrelia.cknetworking.util.JsonUtils;

public class UserCacheLoadTask<T extends CacheItem> extends
    CacheLoadTask<T> implements
    CacheLoadListener {

    private ActionCallback actionCallback;

    public UserCacheLoadTask(Context context, int pageSize, boolean refresh,
        long startTime, String cacheKey, CacheStore<T> cache,
        CacheQuery<T> request, CacheItemListener<T> listener) {

        super(context, pageSize, refresh, startTime, cacheKey, cache, request, listener);
        // Same object as the list listener, held here as its action callback.
        this.actionCallback = listener;
    }


    @Override
    public void run() {
        UserInfo userInfo = JsonUtils.fromJson(
            RepositoryHolder.getInstance().getUserRepository().getUserJson(),
            UserInfo.class);
        if (userInfo == null) {

            // Without user info nothing is loaded. execute runs after two main-thread posts, and
            // each post is skipped once the callback reports ready.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (actionCallback != null && !actionCallback.isReady()) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (actionCallback != null && !actionCallback.isReady()) {
                                    executeAction();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            onUserInfo(userInfo);
        }
    }

    /**
     * 没有用户信息时交给回调处理
     */
    protected void executeAction() {
        if (actionCallback != null && !actionCallback.isReady()) {
            actionCallback.execute();
        }
    }

    @Override
    public void onUserInfo(UserInfo info) {
        // Runs the parent's refresh or local load.
        super.run();
    }
}
