package com.cytavel.configcenterclient.core

/**
 * @description 缓存对象映射
 */
data class ConfigItemProjection(
    val keyCode: String,
    val moduleCode: String,
    val grayVersion: Int,

    )
