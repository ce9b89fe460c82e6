package com.cytavel.hb.web.offline

import com.cytavel.hb.web.ResourceInterceptor

/**
 *
 * @property version 业务最新版本
 * @property env 当前环境
 * @property deployVersion 业务部署版本
 * @property loader 业务对应的加载器
 */
data class UniqueBizLoader(
    val version: String?,
    val env: String?,
    val deployVersion: String?,
    val loader: ResourceInterceptor
)
