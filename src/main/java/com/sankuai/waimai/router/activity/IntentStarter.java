package com.sankuai.waimai.router.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

/**
 * Intent的跳转方式
 */
public interface IntentStarter {

    /**
     * 启动Intent
     * @param request 路由跳转请求
     * @param intent 待启动的Intent
     * @return true: 启动Intent成功，false：启动Intent失败
     */
    boolean startIntent(UriRequest request, Intent intent)
            throws ActivityNotFoundException, SecurityException;
}
