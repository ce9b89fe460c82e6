package com.cytavel.android.component.dao;

import com.cytavel.android.component.model.Endpoint;

/**
 * Rows are keyed by module package name plus tag; one pair identifies at most one endpoint.
 */
public interface EnvironmentDao {

    /***
     * 查询
     * @param modulePackageName modulePackageName
     * @param tag tag
     */
    Endpoint find(String modulePackageName, String tag);

    /***
     * 插入或者更新
     * @param endpoint endpoint
     */
    void save(Endpoint endpoint);

    /**
     * 删除所有模块配置数据
     */
    void clear();

    /***
     * 根据模块包名清除数据
     * @param modulePackageName modulePackageName
     */
    void deleteByName(String modulePackageName);
}
