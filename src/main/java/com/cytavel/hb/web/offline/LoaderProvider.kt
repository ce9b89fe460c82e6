package com.cytavel.hb.web.offline

import com.cytavel.hb.web.ResourceInterceptor

/**
 * 离线包加载器提供者
 */
interface LoaderProvider {

    /**
     * 获取加载器
     */
    val loader: ResourceInterceptor
}
