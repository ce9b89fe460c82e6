package com.cytavel.user.service.services.account.config;

import android.content.Context;

import com.cytavel.user.service.services.account.config.callback.AccountConfigCallback;

/**
 * 当前用户账号配置信息
 */
public interface AccountConfigProvider {


    /**
     * 获取配置版本
     *
     * @param context
     */
    int getConfigVersion(Context context);


    /**
     * 加载配置信息
     *
     * @param context
     * @param cb
     */
    void loadConfig(Context context, AccountConfigCallback cb);
}
