package com.cytavel.startupprotect.degrade

/**
 * 启动降级灰度消息
 */
data class StartupGreyMessage (
    var fromVersion: String? = null,
    var toVersion: String? = null,
    var geryWrapper: GreyValueProvider? = null,
    var defaultValue: String? = null,
    var keyName: String? = null
)
