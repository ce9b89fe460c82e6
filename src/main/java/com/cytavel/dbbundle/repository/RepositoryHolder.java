/*
 * Gives out one shared instance of each repository and the cache cleaner through an eagerly
 * created singleton. Callers reach every repository through getInstance().
 * PoiHistoryRepositoryImpl reads the current user id from this holder's user repository, so all
 * callers share the same objects and the same user state.
 */
package com.cytavel.dbbundle.repository;

import com.cytavel.dbbundle.repository.api.AppRepository;
import com.cytavel.dbbundle.repository.api.CacheCleaner;
import com.cytavel.dbbundle.repository.api.HistoryRepository;
import com.cytavel.dbbundle.repository.api.PoiHistoryRepository;
import com.cytavel.dbbundle.repository.api.UserRepository;
import com.cytavel.dbbundle.repository.impl.AppRepositoryImpl;
import com.cytavel.dbbundle.repository.impl.CacheCleanerImpl;
import com.cytavel.dbbundle.repository.impl.HistoryRepositoryImpl;
import com.cytavel.dbbundle.repository.impl.PoiHistoryRepositoryImpl;
import com.cytavel.dbbundle.repository.impl.UserRepositoryImpl;

/**
 * 仓库引用提供者
 */
public class RepositoryHolder {

    // 单例管理
    private static final RepositoryHolder INSTANCE = new RepositoryHolder();

    /**
     * INSTANCE is built when the class loads, so this never returns null and needs no locking.
     */
    public static RepositoryHolder getInstance() {
        return INSTANCE;
    }

    // 用户仓库
    private UserRepository userRepository = new UserRepositoryImpl();
    // app相关
    private AppRepository appRepository = new AppRepositoryImpl();
    // 缓存清理
    private CacheCleaner cacheCleaner = new CacheCleanerImpl();
    // poi历史
    private PoiHistoryRepository poiHistoryRepository = new PoiHistoryRepositoryImpl();
    // 历史记录
    private HistoryRepository historyRepository = new HistoryRepositoryImpl();
    /**
     * The constructor is private so the static INSTANCE stays the only holder, and each repository
     * field is created exactly once.
     */
    private RepositoryHolder() {
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    public AppRepository getAppRepository() {
        return appRepository;
    }

    public CacheCleaner getCacheCleaner() {
        return cacheCleaner;
    }

    public PoiHistoryRepository getPoiHistoryRepository() {
        return poiHistoryRepository;
    }

    public HistoryRepository getHistoryRepository() {
        return historyRepository;
    }

}
